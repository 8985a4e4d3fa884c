/*
 * Token request body whose object block holds tenant, key, credentials and device type.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * GetTokenRequest.java
 * 
 */
public class GetTokenRequest {

	/**
	 * Created with the request so its fields can be set at once.
	 */
	@SerializedName("object")
	public InnerObjects	object	= new InnerObjects();


	public class InnerObjects {

		@SerializedName("tenant")
		public String	tenantID;

		@SerializedName("key")
		public String	key;

		/**
		 * Field email is sent under key userName, and deviceType goes out under device.
		 */
		@SerializedName("userName")
		public String	email;

		@SerializedName("password")
		public String	password;

		@SerializedName("device")
		public String	deviceType;
	}

	public class TallySO {
		@SerializedName("userName")
		public String	email;

		@SerializedName("password")
		public String	password;
	}

}
