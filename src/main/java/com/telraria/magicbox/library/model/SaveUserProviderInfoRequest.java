/*
 * Request whose provider user name, password, tool id and token are all sent under one data key.
 * The data object is created with the request, so callers fill its fields directly without
 * allocating it.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.io.Serializable;

public class SaveUserProviderInfoRequest implements Serializable {

	@SerializedName("data")
	public Data data = new Data();

	public class Data extends MasterResponse {
		@SerializedName("providerUserName")
		public String providerUserName;
		@SerializedName("providerUserPassword")
		public String providerUserPassword;
		@SerializedName("toolId")
		public String toolID;
		@SerializedName("token")
		public String token;
	}
}
