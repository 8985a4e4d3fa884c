/*
 * Request body holding only the book identifier, serialized under key bookID.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnalyseBookCompletionRequest implements Serializable {

    @SerializedName("bookID")
    public String bookID;
}
