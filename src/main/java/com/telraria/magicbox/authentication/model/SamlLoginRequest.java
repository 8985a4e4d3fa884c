/*
 * Gson model for a SAML login payload wrapped under object, holding tenant, key, password, user
 * name, device and a samlSO block with a code.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

public class SamlLoginRequest {

    @SerializedName("object")
    public InnerObjects object = new InnerObjects();

    public class SamlInstantLogin {

        @SerializedName("code")
        public String code;

    }

    public class InnerObjects {

        @SerializedName("tenant")
        public String tenantID;

        @SerializedName("key")
        public String key;

        @SerializedName("password")
        public String password;

        @SerializedName("samlSO")
        public SamlInstantLogin samlInstantLogin = new SamlInstantLogin();

        /**
         * Field names differ from keys here: tenantID is sent as tenant and email as userName, so
         * only the annotation decides the wire name.
         */
        @SerializedName("userName")
        public String email;

        @SerializedName("device")
        public String device;

    }
}
