/*
 * Holds one assessment hotspot record as plain strings, each set on its own through a setter. Only
 * the identifiers (assessment, assignment, content, object and question) and the raw JSON can be
 * read back through getters here. The coordinates, description, modified time, status, tenant,
 * title and transaction id are set but have no getter in this class. Nothing is checked or
 * converted, so any value may be null or empty until its setter is called.
 */
package com.telraria.magicbox.assessment.utils;

/**
 * One assessment hotspot placed on a book page (service 12/50 reply, table AssessmentHotspotInfo).
 * Every value is kept as the text the server sent; objectJSON holds the whole raw entry.
 */
public class AssessmentVO {
    /**
     * Kept separate from assignmentId and questionId below, so one hotspot carries all three ids
     * at once.
     */
    private String assessmentId;
    private String assignmentId;
    private String contentId;
    /**
     * Coordinates stay as text, so any parsing to numbers happens wherever the values are used.
     */
    private String coord_x;
    private String coord_y;
    private String description;
    private String modifiedOn;
    private String object_id;
    private String status;
    private String tenant;
    private String title;
    private String transactionId;
    private String questionId;
    private String objectJSON;

    public String getAssessmentId() {
        return assessmentId;
    }

    public void setAssessmentId(String assessmentId) {
        this.assessmentId = assessmentId;
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setCoord_x(String coord_x) {
        this.coord_x = coord_x;
    }

    public void setCoord_y(String coord_y) {
        this.coord_y = coord_y;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setModifiedOn(String modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getObject_id() {
        return object_id;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getObjectJSON() {
        return objectJSON;
    }

    public void setObjectJSON(String objectJSON) {
        this.objectJSON = objectJSON;
    }
}
