/*
 * Plain mutable holder of string values for one assessment download: assessment ID, zip URL,
 * product ID, modified date and a downloaded flag. The flag is kept as a String rather than a
 * boolean, so callers compare text. Every field starts null, and the setters store values without
 * checking them.
 */
package com.telraria.magicbox.assessment.utils;

public class AssessmentDownloadPathsVO {
    private String  assessmentID;
    private String  zipURL;
    private String  productID;
    private String  modifiedDate;
    private String isDownloaded;

    public String getAssessmentID() {
        return assessmentID;
    }

    public void setAssessmentID(String assessmentID) {
        this.assessmentID = assessmentID;
    }

    public String getZipURL() {
        return zipURL;
    }

    public void setZipURL(String zipURL) {
        this.zipURL = zipURL;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(String isDownloaded) {
        this.isDownloaded = isDownloaded;
    }
}
