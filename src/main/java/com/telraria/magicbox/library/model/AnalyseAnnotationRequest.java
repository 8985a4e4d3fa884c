/*
 * Request body carrying only the book identifier, sent under JSON key bookID.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnalyseAnnotationRequest implements Serializable {

    @SerializedName("bookID")
    public String bookID;
}
