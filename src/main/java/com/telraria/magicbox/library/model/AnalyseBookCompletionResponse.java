/*
 * Gson target for a completion reply: "data" is a single user entry whose productInfo list holds
 * per-book page totals, time spent on pages and a completion percentage, and "status" carries a
 * code and a message. Unlike the annotation reply, data here is one object and the list sits one
 * level lower.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class AnalyseBookCompletionResponse extends MasterResponse {

    @SerializedName("data")
    public DataClass dataClass;

    @SerializedName("status")
    public StatusClass statusClass;

    public class DataClass extends MasterResponse {
        @SerializedName("name")
        public String name;

        @SerializedName("userName")
        public String userName;

        @SerializedName("productInfo")
        public ArrayList<ProductInfo> productInfo;

    }

    public class ProductInfo extends MasterResponse {
        /**
         * Held as a String here, while the annotation reply maps productid to an int.
         */
        @SerializedName("productid")
        public String productId;

        @SerializedName("title")
        public String title;

        @SerializedName("totalpages")
        public int totalPages;

        @SerializedName("timespentonpages")
        public int timeSpentOnPages;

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
