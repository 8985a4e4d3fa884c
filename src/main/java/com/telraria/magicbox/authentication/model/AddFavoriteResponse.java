/*
 * Reply to adding a favorite, read from the userTypeUrlLinkSrvRes block as a diagnostic message
 * plus an int code that stays 0 when absent.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * AddFavoriteResponse.java
 * 
 */

public class AddFavoriteResponse extends MasterResponse {

	@SerializedName("userTypeUrlLinkSrvRes")
	public InnerObjects	userTypeUrlLinkSrvRes;

	public class InnerObjects extends MasterResponse {

		@SerializedName("diagMessage")
		public String	diagMessage;

		@SerializedName("code")
		public int		code;

	}

}
