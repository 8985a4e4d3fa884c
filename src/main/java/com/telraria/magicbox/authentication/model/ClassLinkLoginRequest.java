/*
 * Login request body whose object block holds tenant, key, credentials and device, with a single
 * code nested under classLinkSO.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * ClassLinkLoginRequest.java
 * 
 */
public class ClassLinkLoginRequest {

	@SerializedName("object")
	public InnerObjects object = new InnerObjects();


	public class InnerObjects {

		@SerializedName("tenant")
		public String tenantID;

		@SerializedName("key")
		public String key;

		/**
		 * Field email is sent under the key userName.
		 */
		@SerializedName("userName")
		public String email;

		@SerializedName("password")
		public String password;

		@SerializedName("device")
		public String device;

		/**
		 * Created with its parent so the code can be set at once; Gson drops it from the JSON only
		 * if it is set to null.
		 */
		@SerializedName("classLinkSO")
		public ClassLinkInstantLogin classLinkInstantLogin = new ClassLinkInstantLogin();

	}


	public class ClassLinkInstantLogin {

		@SerializedName("code")
		public String code;
	}

}
