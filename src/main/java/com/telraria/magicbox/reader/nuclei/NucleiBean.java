/*
 * Plain holder for one nucleus record, exposing each of its ten string fields through a getter and
 * setter pair with no checks or conversion.
 */
package com.telraria.magicbox.reader.nuclei;

public class NucleiBean {

	/**
	 * Every value, dates and time-to-live included, is kept as an unparsed string and stays null
	 * until its setter runs.
	 */
	private String nucleusId, title, moderated, userName, pageref,statusId, created, ttl, id, userId;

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
	 * The bean property here is named dateCreated, though it reads and writes the field created.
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
	 * The bean property here is named timeToLive, though it reads and writes the field ttl.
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
