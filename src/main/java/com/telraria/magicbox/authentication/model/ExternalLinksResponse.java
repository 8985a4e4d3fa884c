/*
 * Gson model of a link list reply: userTypeUrlLinkSrvRes carries a diagnostic message, a float
 * code and a list of menu name and link pairs.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.List;

/**
 * ExternalLinksResponse.java
 * 
 */

public class ExternalLinksResponse extends MasterResponse {

	@SerializedName("userTypeUrlLinkSrvRes")
	public UserTypeUrlLinkSrvRes	userTypeUrlLinkSrvRes;

	public class UserTypeUrlLinkSrvRes {

		@SerializedName("diagMessage")
		public String				diagMessage;

		@SerializedName("menuNameAndUrl")
		public List<MenuNameAndUrl>	menuNameAndUrl;

		/**
		 * Boxed Float, unlike the int codes in the other replies, so equals against an Integer is
		 * always false; check for null first, then compare floatValue().
		 */
		@SerializedName("code")
		public Float				code;

	}

	public class MenuNameAndUrl {
		@SerializedName("menuName")
		public String	menuName;

		@SerializedName("menuLink")
		public String	menuLink;
	}

}
