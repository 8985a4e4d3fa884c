/*
 * Request body whose only content is the book identifier under key bookID.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssessmentHotspotDownloadRequest implements Serializable {

    @SerializedName("bookID")
    public String bookID;
}
