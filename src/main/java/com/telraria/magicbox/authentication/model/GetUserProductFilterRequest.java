/*
 * Request body that carries only the user token, sent under the key userToken.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * GetUserProductFilterRequest.java
 * 
 */
public class GetUserProductFilterRequest {

	@SerializedName("userToken")
	public String	userToken;
}
