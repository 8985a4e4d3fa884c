/*
 * Builds the LTI login body, nesting user name, password, tenant, device, key and an app-link
 * block under the JSON key object.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

public class LTILoginRequest {

    @SerializedName("object")
    public InnerObjects object = new InnerObjects();

    public class InnerObjects {

        @SerializedName("userName")
        public String userName;

        @SerializedName("password")
        public String password;

        @SerializedName("tenant")
        public String tenant;

        @SerializedName("device")
        public String device;

        @SerializedName("key")
        public String key;

        @SerializedName("appLinkSO")
        public AppLinkSO appLinkSO = new AppLinkSO();
    }

    public class AppLinkSO {

        /**
         * Serialized under the key code, so the value set in accessToken goes out as code.
         */
        @SerializedName("code")
        public String accessToken;

    }

}
