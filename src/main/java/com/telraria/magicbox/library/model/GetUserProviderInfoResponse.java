/*
 * Gson model of the reply to a provider-info lookup. The root holds an
 * ExternalToolValueServiceResClass that reports whether the tool and the stored info are
 * available. When it is present, that class nests a ThirdPartyUserInfoVOClass with the tool
 * details and the provider user name and password.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class GetUserProviderInfoResponse extends MasterResponse {

	@SerializedName("externalToolValueServiceRes")
	public ExternalToolValueServiceResClass externalToolValueServiceRes;

	public class ThirdPartyUserInfoVOClass extends MasterResponse {
		@SerializedName("toolType")
		public String toolType;
		@SerializedName("toolName")
		public String toolName;
		@SerializedName("tenantId")
		public int tenantId;
		@SerializedName("providerUserName")
		public String providerUserName;
		@SerializedName("providerUserPassword")
		public String providerUserPassword;
	}

	public class ExternalToolValueServiceResClass extends MasterResponse {

		/**
		 * toolAvailable and infoAvailable are primitive booleans, so a missing key reads as false.
		 */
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
		 * Read from the diagMessage key; the Java name message is not what Gson looks up.
		 */
		@SerializedName("diagMessage")
		public String message;
		@SerializedName("code")
		public int code;
		@SerializedName("thirdPartyUserInfoVO")
		public ThirdPartyUserInfoVOClass thirdPartyUserInfoVO;

	}

}
