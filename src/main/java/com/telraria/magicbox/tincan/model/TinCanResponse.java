/*
 * Gson-mapped reply to a posted statement: under the "object" key it carries an id, a numeric code
 * and a diagnostic message, along with whatever MasterResponse maps.
 */
package com.telraria.magicbox.tincan.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class TinCanResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public class InnerObjects extends MasterResponse {
		@SerializedName("id")
		public String id;
		@SerializedName("code")
		public int code;

		@SerializedName("diagMessage")
		public String diagMessage;

	}
}
