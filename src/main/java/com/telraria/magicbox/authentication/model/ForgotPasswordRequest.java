/*
 * Password reset request body that carries only the username, sent under the key username.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * ForgotPasswordRequest.java
 * 
 */
public class ForgotPasswordRequest {

	@SerializedName("username")
	public String	username;

}
