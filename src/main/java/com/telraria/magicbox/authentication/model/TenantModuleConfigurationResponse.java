/*
 * Gson model for a tenant module configuration reply. Its object block holds a code, a message
 * read from diagMessage, a device config string and two flags.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class TenantModuleConfigurationResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects {

        @SerializedName("code")
        public int code;

        @SerializedName("diagMessage")
        public String message;

        @SerializedName("configDeviceJson")
        public String configDeviceJson;

        /**
         * showExpiryNotification and httpsEnabled arrive as strings here, unlike the boolean
         * httpsEnabled in TenantConfigurationResponse, so checks must compare text.
         */
        @SerializedName("showExpiryNotification")
        public String showExpiryNotification;

        @SerializedName("httpsEnabled")
        public String httpsEnabled;

    }
}
