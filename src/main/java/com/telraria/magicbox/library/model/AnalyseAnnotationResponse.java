/*
 * Gson maps an annotation reply onto this object: "data" is a list of user entries, each with one
 * productInfo record of per-type annotation counts, and "status" carries a numeric code and a
 * message. Each nested type extends MasterResponse.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class AnalyseAnnotationResponse extends MasterResponse {

    /**
     * This field has no initializer, so a reply without "data" leaves it null; check it before
     * iterating.
     */
    @SerializedName("data")
    public ArrayList<DataClass> dataClass;

    @SerializedName("status")
    public StatusClass statusClass;

    public class DataClass extends MasterResponse {
        @SerializedName("name")
        public String name;

        @SerializedName("username")
        public String userName;

        @SerializedName("productInfo")
        public ProductInfo productInfo;

    }

    public class ProductInfo extends MasterResponse {
        @SerializedName("productid")
        public int productId;

        @SerializedName("title")
        public String title;

        /**
         * These counts are primitive ints, so a key missing from the JSON reads as 0, the same as
         * a real zero.
         */
        @SerializedName("drawingtoolcount")
        public int drawingtoolcount;

        @SerializedName("stickynotecount")
        public int stickynotecount;

        @SerializedName("tabnotecount")
        public int tabnotecount;

        @SerializedName("highlightcount")
        public int highlightcount;

        @SerializedName("bookmarkcount")
        public int bookmarkcount;

        @SerializedName("reflowablebookmarkcount")
        public int reflowableBookmarkcount;
    }

    public class StatusClass extends MasterResponse {
        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;
    }
}
