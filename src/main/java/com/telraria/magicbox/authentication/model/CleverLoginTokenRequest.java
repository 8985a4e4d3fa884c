/*
 * Login request body like the code-based one, but it sends an access token and scope under
 * cleverSo beside the same credential and tenant fields.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * CleverLoginTokenRequest.java
 *
 */
public class CleverLoginTokenRequest {

    @SerializedName("object")
    public InnerObjects object = new InnerObjects();

    public class InnerObjects {
        @SerializedName("userName")
        public String email;

        @SerializedName("password")
        public String password;

        @SerializedName("tenant")
        public String tenantID;

        /**
         * Pre-built so accessToken and scope can be assigned directly; left unset, both are null
         * and Gson omits them by default.
         */
        @SerializedName("cleverSo")
        public CleverSo cleverSo = new CleverSo();

    }

    public class CleverSo {
        @SerializedName("access_token")
        public String accessToken;

        @SerializedName("scope")
        public String scope;

    }
}
