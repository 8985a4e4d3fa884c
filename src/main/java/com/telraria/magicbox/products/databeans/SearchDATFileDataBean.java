/*
 * Carries one search entry: a tag and body text, plus the spine index, spine reference, page
 * reference and bookmark id that locate it. All of these are Strings that are stored and returned
 * without conversion.
 */
package com.telraria.magicbox.products.databeans;

public class SearchDATFileDataBean {

	private String tag;
	private String spineIndex;
	private String bodyText;
	private String pageRef;
	private String bookMarkId;
	private String spineRef;

	public String getSpineIndex() {
		return spineIndex;
	}

	public void setSpineIndex(String spineIndex) {
		this.spineIndex = spineIndex;
	}

	public String getPageRef() {
		return pageRef;
	}

	public void setPageRef(String pageRef) {
		this.pageRef = pageRef;
	}

	public String getBodyText() {
		return bodyText;
	}

	public void setBodyText(String bodyText) {
		this.bodyText = bodyText;
	}

	public String getBookMarkId() {
		return bookMarkId;
	}

	/**
	 * The argument named nodeToken becomes the bookmark id, and no other field is touched.
	 */
	public void setBookMarkId(String nodeToken) {
		this.bookMarkId = nodeToken;
	}
	
	public void setTag(String tag){
		this.tag = tag;
	}
	
	public String getSpineRef(){
		return spineRef;
	}
	
	public String getTag(){
		return tag;
	}
	
	public void setSpineRef(String spineRef){
		this.spineRef = spineRef;
	}

}
