/*
 * Request body that nests every activation detail (app, tenant, user, token, device and version
 * strings) under a single activation key.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * ActivateProductRequest.java
 * 
 */
public class ActivateProductRequest {
	/**
	 * Built together with the outer object, so callers can fill activation fields right after
	 * construction without a null check.
	 */
	@SerializedName("activation")
	public InnerObjects	activation	= new InnerObjects();

	public class InnerObjects {

		@SerializedName("appId")
		public String	appId;

		/**
		 * Sent under the key tenant, not tenantName.
		 */
		@SerializedName("tenant")
		public String	tenantName;

		@SerializedName("userName")
		public String	userName;

		@SerializedName("token")
		public String	token;
		@SerializedName("uuid")
		public String	uuid;

		@SerializedName("deviceType")
		public String	deviceType;

		@SerializedName("deviceName")
		public String	deviceName;

		@SerializedName("osVersion")
		public String	osVersion;

		@SerializedName("version")
		public String	version;

		@SerializedName("appVersion")
		public String	appVersion;

	}
}
