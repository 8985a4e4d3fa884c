/*
 * Mutable record for one learner assignment. It holds identifiers, teacher details, dates, status,
 * submission and scoring values, nested attachment and teacher-response lists, and a prompt-type
 * flag. Nearly all values are Strings set and read through plain accessors with no checks. The two
 * boolean setters for due status and the profile-image flag store "TRUE" or "FALSE" text instead,
 * so their getters return strings.
 */
package com.telraria.magicbox.assessment.utils;

import java.util.ArrayList;

/**
 * This class stores the details of a learner assignment
 */

public class AssignmentsDAO {
    private String learnerGUID;
    private String assignmentStatus;
    private String assignmentCode;
    private String assignmentId;
    private String description;
    private String dueDate;
    private String teacherUserName;
    /**
     * Holds only "TRUE", "FALSE" or null, because setDueStatus converts its boolean argument to
     * one of those strings.
     */
    private String DueStatus;

    private String teacherFirstName;
    private String teacherProfileImagePath;
    /**
     * Like DueStatus, this holds "TRUE", "FALSE" or null, filled from the boolean passed to
     * setTeacherProfileImageAdded.
     */
    private String TeacherProfileImageAdded;

    /**
     * Kept separately from dueDate; both are free-form strings, and neither setter derives one
     * from the other.
     */
    private String dueDateString;
    private String assignmentStoredOn;
    private String productID;
    private String submittedDate;
    private String hasAttachment;

    private String Status;
    private String title;
    private String transactionID;
    private String tincanObject;
    private String assignmentTimeStampData;
    private String responseText;
    /**
     * This is a boxed Boolean, so it stays null until setIsPromptType is called, and unboxing it
     * before then throws NullPointerException.
     */
    private Boolean isPromptType;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter hands back that same
     * list, so changes made through either side show up in this record; the same holds for the
     * teacher-response list below.
     */
    private ArrayList<AttachmentDetailsDAO> attachmentDetailsDAOArrayList;
    private ArrayList<TeacherResponseDAO> teacherResponseDAOArrayList;
    /**
     * The score, maximum score and grade are kept as text, with no numeric conversion or range
     * check here.
     */
    private String score;
    private String maxAssignmentScore;
    private String grade;

    public Boolean getIsPromptType() {
        return isPromptType;
    }

    public void setIsPromptType(Boolean isPromptType) {
        this.isPromptType = isPromptType;
    }

    public String getLearnerGUID() {
        return learnerGUID;
    }

    public void setLearnerGUID(String learnerGUID) {
        this.learnerGUID = learnerGUID;
    }

    public ArrayList<AttachmentDetailsDAO> getAttachmentDetailsDAOArrayList() {
        return attachmentDetailsDAOArrayList;
    }

    public void setAttachmentDetailsDAOArrayList(ArrayList<AttachmentDetailsDAO> attachmentDetailsDAOArrayList) {
        this.attachmentDetailsDAOArrayList = attachmentDetailsDAOArrayList;
    }

    public ArrayList<TeacherResponseDAO> getTeacherResponseDAOArrayList() {
        return teacherResponseDAOArrayList;
    }

    public void setTeacherResponseDAOArrayList(ArrayList<TeacherResponseDAO> teacherResponseDAOArrayList) {
        this.teacherResponseDAOArrayList = teacherResponseDAOArrayList;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public String getAssignmentStatus() {
        return assignmentStatus;
    }

    public void setAssignmentStatus(String assignmentStatus) {
        this.assignmentStatus = assignmentStatus;
    }

    public String getAssignmentStoredOn() {
        return assignmentStoredOn;
    }

    public void setAssignmentStoredOn(String assignmentStoredOn) {
        this.assignmentStoredOn = assignmentStoredOn;
    }

    /**
     * Sets the capitalised Status field, which is separate from assignmentStatus; nothing here
     * keeps the two in step.
     */
    public void setStatus(String status) {
        Status = status;
    }

    public String getStatus() {
        return Status;
    }

    public String getAssignmentTimeStampData() {
        return assignmentTimeStampData;
    }

    public void setAssignmentTimeStampData(String assignmentTimeStampData) {
        this.assignmentTimeStampData = assignmentTimeStampData;
    }

    public String getAssignmentCode() {
        return assignmentCode;
    }

    public void setAssignmentCode(String assignmentCode) {
        this.assignmentCode = assignmentCode;
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getTeacherUserName() {
        return teacherUserName;
    }

    public void setTeacherUserName(String teacherUserName) {
        this.teacherUserName = teacherUserName;
    }

    public String getTeacherFirstName() {
        return teacherFirstName;
    }

    public void setTeacherFirstName(String teacherFirstName) {
        this.teacherFirstName = teacherFirstName;
    }

    public String getTeacherProfileImagePath() {
        return teacherProfileImagePath;
    }

    public void setTeacherProfileImagePath(String teacherProfileImagePath) {
        this.teacherProfileImagePath = teacherProfileImagePath;
    }

    public String getTeacherProfileImageAdded() {
        return TeacherProfileImageAdded;
    }

    /**
     * Takes a boolean but the getter returns a String, so setTeacherProfileImageAdded(true) makes
     * getTeacherProfileImageAdded() return "TRUE".
     */
    public void setTeacherProfileImageAdded(boolean teacherProfileImageAdded) {
        TeacherProfileImageAdded = teacherProfileImageAdded ? "TRUE" : "FALSE";
    }

    public String getDueStatus() {
        return DueStatus;
    }

    /**
     * For example, setDueStatus(false) makes getDueStatus() return "FALSE", while before any call
     * it returns null.
     */
    public void setDueStatus(boolean dueStatus) {
        DueStatus = dueStatus ? "TRUE" : "FALSE";
    }

    public String getDueDateString() {
        return dueDateString;
    }

    public void setDueDateString(String dueDateString) {
        this.dueDateString = dueDateString;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getSubmittedDate() {
        return submittedDate;
    }

    public void setSubmittedDate(String submittedDate) {
        this.submittedDate = submittedDate;
    }

    public String getHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(String hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getTincanObject() {
        return tincanObject;
    }

    public void setTincanObject(String tincanObject) {
        this.tincanObject = tincanObject;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getMaxAssignmentScore() {
        return maxAssignmentScore;
    }

    public void setMaxAssignmentScore(String maxAssignmentScore) {
        this.maxAssignmentScore = maxAssignmentScore;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
