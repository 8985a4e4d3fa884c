/*
 * Holds one audio resource record for a content page. It ties user, product, object and
 * transaction identifiers to the file's download location, local location and checksum, along with
 * action, resource type, hotspot and status markers. Every value is a String that starts as null
 * and is set and read through paired accessors. None of the accessors check, parse or default a
 * value, so whatever a caller stores comes back unchanged.
 */
package com.telraria.magicbox.products.databeans;

public class ContentAudioPageDataBean {
	
	private String userID;
	private String productID;
	private String objectID;
	private String transactionID;
	private String pageTitle;
	private String fileDownloadPath;
	private String fileLocalPath;
	private String fileChecksum;
	private String actionType;
	private String resourceType;
	/**
	 * The isDirty and isSubmitted flags are kept as text rather than boolean, so this class never
	 * interprets them and any string, including null, is accepted.
	 */
	private String isDirty;
	private String hotspotId;
	private String status;
	private String isSubmitted;
	private String resourceName;

	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getProductID() {
		return productID;
	}
	public void setProductID(String productID) {
		this.productID = productID;
	}
	public String getObjectID() {
		return objectID;
	}
	public void setObjectID(String objectID) {
		this.objectID = objectID;
	}
	public String getTransactionID() {
		return transactionID;
	}
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}
	public String getPageTitle() {
		return pageTitle;
	}
	public void setPageTitle(String pageTitle) {
		this.pageTitle = pageTitle;
	}
	public String getFileDownloadPath() {
		return fileDownloadPath;
	}
	public void setFileDownloadPath(String fileDownloadPath) {
		this.fileDownloadPath = fileDownloadPath;
	}
	public String getFileLocalPath() {
		return fileLocalPath;
	}
	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}
	public String getFileChecksum() {
		return fileChecksum;
	}
	public void setFileChecksum(String fileChecksum) {
		this.fileChecksum = fileChecksum;
	}
	public String getActionType() {
		return actionType;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public String getResourceType() {
		return resourceType;
	}
	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}
	public String getIsDirty() {
		return isDirty;
	}
	public void setIsDirty(String isDirty) {
		this.isDirty = isDirty;
	}
	public String getHotspotId() {
		return hotspotId;
	}
	public void setHotspotId(String hotspotId) {
		this.hotspotId = hotspotId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * The submitted flag is read by IsSubmitted() further down, not by getIsSubmitted(), so
	 * lookups that search for a get or is prefix find no reader for it and callers must call
	 * IsSubmitted() directly.
	 */
	public void setIsSubmitted(String isSubmitted) {
		this.isSubmitted = isSubmitted;
	}
	public String getResourceName() {
		return resourceName;
	}
	/**
	 * Returns exactly what setIsSubmitted stored, or null if it was never called.
	 */
	public String IsSubmitted() {
		return isSubmitted;
	}
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	
	
	
}
