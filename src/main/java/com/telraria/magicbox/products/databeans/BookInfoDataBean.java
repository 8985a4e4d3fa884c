package com.telraria.magicbox.products.databeans;

/**
 * One row of the reader's BookInfo table for a product. Every value is kept as the text stored
 * there; RenderType is "true" for a reflowable book and ContentImageType is "ImageBased" for a
 * book whose pages are images.
 */
public class BookInfoDataBean {

	private String productID;
	private String renderType;
	private String bookTitle;
	private String date;
	private String author;
	private String language;
	private String orientation;
	private String viewType;
	private String fontStyle;
	private String fontSize;
	private String pageViewType;
	private String contentImageType;
	private String smilHighlight;
	private String pageBgColor;
	private String pageTextColor;

	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public String getRenderType() {
		return renderType;
	}
	public void setRenderType(String renderType) {
		this.renderType = renderType;
	}
	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}
	public String getViewType() {
		return viewType;
	}
	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}
	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}
	public String getPageViewType() {
		return pageViewType;
	}
	public void setPageViewType(String pageViewType) {
		this.pageViewType = pageViewType;
	}
	public String getContentImageType() {
		return contentImageType;
	}
	public void setContentImageType(String contentImageType) {
		this.contentImageType = contentImageType;
	}
	public void setSmilHighlight(String smilHighlight) {
		this.smilHighlight = smilHighlight;
	}
	public void setPageBgColor(String pageBgColor) {
		this.pageBgColor = pageBgColor;
	}
	public void setPageTextColor(String pageTextColor) {
		this.pageTextColor = pageTextColor;
	}
}
