/*
 * Reply to a password reset request, read from userAccSrvRes as an int code, a notification count
 * and several settings held as strings.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * ForgotPasswordResponse.java
 * 
 */

public class ForgotPasswordResponse extends MasterResponse {

	@SerializedName("userAccSrvRes")
	public UserAccSrvRes	userAccSrvRes;

	public class UserAccSrvRes {

		@SerializedName("code")
		public int		code;

		/**
		 * This flag and the ones below are strings, not booleans, so compare their text rather
		 * than treating them as true or false.
		 */
		@SerializedName("cartMessageHidden")
		public String	cartMessageHidden;

		@SerializedName("footerUrlEnabled")
		public String	footerUrlEnabled;

		/**
		 * The JSON key is the lowercase notificationcount; the int stays 0 when it is absent.
		 */
		@SerializedName("notificationcount")
		public int		notificationCount;

		@SerializedName("coppaEnabled")
		public String	coppaEnabled;

		@SerializedName("contentStoreStatus")
		public String	contentStoreStatus;

		@SerializedName("showAccountProfile")
		public String	showAccountProfile;

	}

}
