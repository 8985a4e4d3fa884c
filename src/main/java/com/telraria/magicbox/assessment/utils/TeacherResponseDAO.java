/*
 * Mutable record of one teacher response to an assignment, holding response text, score and
 * timestamp data as plain Strings. Each starts null, and its setter stores the given value
 * unchanged, with no parsing or validation.
 */
package com.telraria.magicbox.assessment.utils;

/**
 * This class stores a teacher's response to an assignment
 */

public class TeacherResponseDAO {
    private String responseText;
    private String score;
    private String timeStampData;

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getTimeStampData() {
        return timeStampData;
    }

    public void setTimeStampData(String timeStampData) {
        this.timeStampData = timeStampData;
    }
}
