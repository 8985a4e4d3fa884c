/*
 * Gson model for a token-validation reply. Its object block carries the result code and message
 * (from diagMessage), the token, tenant id and name, and user details such as names, guid, status,
 * type and title, plus a device view name and a version name.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class ValidateTokenResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects {

        @SerializedName("code")
        public int code;

        @SerializedName("diagMessage")
        public String message;

        @SerializedName("password")
        public String password;

        /**
         * tenantId is a String here while KeaTenantConfig.tenantId is an Integer, so matching the
         * two needs a conversion.
         */
        @SerializedName("tenantId")
        public String tenantId;

        @SerializedName("tenantName")
        public String tenantName;

	    @SerializedName("userName")		
		public String userName;

		@SerializedName("title")
		public String title;

		@SerializedName("deviceViewName")
		public String deviceViewName;

        @SerializedName("token")
        public String token;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("guid")
        public String guid;

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("userStatus")
        public String userStatus;

        @SerializedName("type")
        public String type;

	@SerializedName("versionName")
        public String versionName;

    }
}
