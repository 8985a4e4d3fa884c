/*
 * Gson target for a download-status reply: "data" is one user entry with a list of per-book
 * records holding page totals and a completion percentage, and "status" holds a code and a
 * message.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class BookDownloadStatusResponse extends MasterResponse {

    @SerializedName("data")
    public DataClass dataClass;

    @SerializedName("status")
    public StatusClass statusClass;

    public class DataClass extends MasterResponse {
        @SerializedName("name")
        public String name;

        @SerializedName("userName")
        public String userName;

        /**
         * This has no initializer, so it is null when the reply omits productInfo.
         */
        @SerializedName("productInfo")
        public ArrayList<ProductInfo> productInfo;

    }

    public class ProductInfo extends MasterResponse {
        @SerializedName("productid")
        public String productId;

        @SerializedName("title")
        public String title;

        @SerializedName("totalpages")
        public int totalPages;

        /**
         * Mapped to a double, so fractional percentages in the JSON are kept; a missing key gives
         * 0.0.
         */
        @SerializedName("percentcompletion")
        public double percentCompletion;
    }

    public class StatusClass extends MasterResponse {
        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;
    }
}
