package com.telraria.magicbox.assessment.utils;

/**
 * This class holds the assignment ID, login ID and file path of an attachment
 */

public class Attachment {

    /**
     * Fields are set only by the constructor; there are no setters, so an instance never changes.
     */
    private String assignmentID;
    private String loginID;
    private String filePath;

    public Attachment(String assignmentID, String loginID, String filePath) {
        this.assignmentID = assignmentID;
        this.loginID = loginID;
        this.filePath = filePath;
    }

    public String getAssignmentID() {
        return assignmentID;
    }

    public String getLoginID() {
        return loginID;
    }

    public String getFilePath() {
        return filePath;
    }
}
