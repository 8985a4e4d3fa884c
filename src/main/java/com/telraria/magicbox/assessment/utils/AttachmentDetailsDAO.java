/*
 * Mutable record describing one assignment attachment: content type, description, display value,
 * file URL, length and a sha2 value. Each is held as a String and set or read through plain
 * accessors without checks. Because length is text, callers must parse it themselves before using
 * it as a number, and every field stays null until its setter runs.
 */
package com.telraria.magicbox.assessment.utils;

/**
 * This class stores the details of an assignment attachment
 */

public class AttachmentDetailsDAO {
    private String contentType;
    private String attachmentDescription;
    private String display;
    private String fileUrl;
    private String length;
    private String sha2;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getAttachmentDescription() {
        return attachmentDescription;
    }

    public void setAttachmentDescription(String attachmentDescription) {
        this.attachmentDescription = attachmentDescription;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getSha2() {
        return sha2;
    }

    public void setSha2(String sha2) {
        this.sha2 = sha2;
    }
}
