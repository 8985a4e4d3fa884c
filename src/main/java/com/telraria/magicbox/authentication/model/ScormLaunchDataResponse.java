/*
 * Gson model for a launch-data reply. Its object block carries a result code and message, tenant
 * domain and name, a consumer key, an HTTPS flag, an app id, and the nuclei and homework-path
 * strings. innerObjects stays null when the reply has no object key.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class ScormLaunchDataResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects {

        @SerializedName("code")
        public int code;

        /**
         * message reads the JSON key diagMessage, not message.
         */
        @SerializedName("diagMessage")
        public String message;

        @SerializedName("tenantPrimaryDomain")
        public String tenantPrimaryDomain;

        /**
         * The key is spelled tenatName; the annotation value, not the field name, must match the
         * reply.
         */
        @SerializedName("tenatName")
        public String tenantName;

        @SerializedName("consumerKey")
        public String consumerKey;

        @SerializedName("httpsEnabled")
        public boolean httpsEnabled;

        @SerializedName("appId")
        public String appId;

        @SerializedName("nucleiDomain")
        public String nucleiDomain;

        @SerializedName("nucleiRealm")
        public String nucleiRealm;

        @SerializedName("nucleiPass")
        public String nucleiPassword;

        @SerializedName("nucleiBucketData")
        public String nucleiBucketData;

        @SerializedName("homeWorkS3Path")
        public String homeWorkS3Path;
    }
}
