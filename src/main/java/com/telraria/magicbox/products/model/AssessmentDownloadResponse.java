/*
 * Gson model for a response whose "object" field holds a player path, a diagnostic message, a
 * numeric code and a player version. Both the outer and the inner class extend MasterResponse.
 */
package com.telraria.magicbox.products.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class AssessmentDownloadResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects extends MasterResponse {

        @SerializedName("playerPath")
        public String playerPath;

        @SerializedName("diagMessage")
        public String diagMessage;

        @SerializedName("code")
        public int code;

        @SerializedName("playerVersion")
        public int playerVersion;

    }
}
