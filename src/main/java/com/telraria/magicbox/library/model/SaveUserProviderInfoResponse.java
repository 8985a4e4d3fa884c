/*
 * Gson model of the reply after saving provider credentials. It has the same availability flags,
 * record counts, code and diagMessage as the nested class in GetUserProviderInfoResponse, but no
 * user-info object.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class SaveUserProviderInfoResponse extends MasterResponse {

	@SerializedName("externalToolValueServiceRes")
	public ExternalToolValueServiceResClass externalToolValueServiceRes;

	public class ExternalToolValueServiceResClass extends MasterResponse {

		@SerializedName("toolAvailable")
		public boolean toolAvailable;
		@SerializedName("infoAvailable")
		public boolean infoAvailable;
		@SerializedName("iTotalRecords")
		public int iTotalRecords;
		@SerializedName("iTotalDisplayRecords")
		public int iTotalDisplayRecords;
		@SerializedName("sEcho")
		public int sEcho;
		/**
		 * Read from the diagMessage key, not from a key named message.
		 */
		@SerializedName("diagMessage")
		public String message;
		@SerializedName("code")
		public int code;

	}

}
