/*
 * Login request body whose object block holds credentials, tenant and a nested cleverinstantlogin
 * block with a code, a deep-linking flag and a scope.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * CleverLoginRequest.java
 *
 */
public class CleverLoginRequest {

    @SerializedName("object")
    public InnerObjects object = new InnerObjects();

    public class InnerObjects {
        /**
         * Field email is sent under the key userName.
         */
        @SerializedName("userName")
        public String email;

        @SerializedName("password")
        public String password;

        @SerializedName("tenant")
        public String tenantID;

        @SerializedName("cleverinstantlogin")
        public CleverInstantLogin cleverInstantLogin = new CleverInstantLogin();

    }

    public class CleverInstantLogin {
        @SerializedName("code")
        public String code;

        /**
         * Primitive, so it is always serialized, as false when never set.
         */
        @SerializedName("isDeepLinking")
        public boolean isDeepLinking;

        @SerializedName("scope")
        public String scope;
    }
}
