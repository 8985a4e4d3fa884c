/*
 * Holds one nucleus record as plain Strings: record and nucleus ids, the owning user's id and
 * name, a title, moderation and status markers, a page reference, a creation value and a
 * time-to-live value. Setters store their argument as given and getters return it, null until set.
 */
package com.telraria.magicbox.products.databeans;

public class NucleiDataBean {

	private String id;
	private String userId;
	private String userName;
	private String nucleusId;
	private String title;
	private String moderated;
	private String pageref;
	private String statusId;
	private String created;
	private String ttl;
	public String getNucleusId() {
		return nucleusId;
	}
	public void setNucleusId(String nucleusId) {
		this.nucleusId = nucleusId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getModerated() {
		return moderated;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setModerated(String moderated) {
		this.moderated = moderated;
	}
	public String getPageref() {
		return pageref;
	}
	public void setPageref(String pageref) {
		this.pageref = pageref;
	}
	public String getStatusId() {
		return statusId;
	}
	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}
	/**
	 * The creation value lives in field created but is exposed as the DateCreated pair, and it
	 * stays text, so no date format is checked or converted.
	 */
	public String getDateCreated() {
		return created;
	}
	public void setDateCreated(String created) {
		this.created = created;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * The ttl field is exposed as TimeToLive and is likewise kept as unparsed text.
	 */
	public String getTimeToLive() {
		return ttl;
	}
	public void setTimeToLive(String ttl) {
		this.ttl = ttl;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	

	
}
