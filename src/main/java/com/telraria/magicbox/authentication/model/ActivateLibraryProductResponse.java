/*
 * Gson model of the library activation reply: a list of strings under data, a total count, and a
 * nested response block with a code and a message.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * ActivateLibraryProductResponse.java
 *
 */
public class ActivateLibraryProductResponse extends MasterResponse {
    @SerializedName("data")
    public ArrayList<String> data;

    @SerializedName("totalCount")
    public Integer totalCount;

    @SerializedName("response")
    public InnerObjects response = new InnerObjects();

    public class InnerObjects extends MasterResponse{

        /**
         * Read from key responseCode; when that key is absent this int stays 0, which looks the
         * same as a returned zero.
         */
        @SerializedName("responseCode")
        public int code;

        @SerializedName("message")
        public String message;

    }
}
