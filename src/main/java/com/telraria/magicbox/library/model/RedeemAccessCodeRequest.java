/*
 * Body for redeeming an access code for a user name; emailToUser starts as false, so it goes out
 * as false unless a caller sets it.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class RedeemAccessCodeRequest extends MasterResponse {

	@SerializedName("username")
	public String username;
	@SerializedName("accesscode")
	public String accesscode;

	@SerializedName("emailToUser")
	public Boolean emailToUser  = false;
}
