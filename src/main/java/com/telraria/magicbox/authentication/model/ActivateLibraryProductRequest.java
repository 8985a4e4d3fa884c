/*
 * Gson-mapped request body carrying a user token plus isDevice and showOnlyProductIds, which are
 * held as strings rather than booleans.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

/**
 * ActivateLibraryProductRequest.java
 * 
 */
public class ActivateLibraryProductRequest {

	@SerializedName("isDevice")
	public String isDevice;

	@SerializedName("showOnlyProductIds")
	public String showOnlyProductIds;

	@SerializedName("userToken")
	public String userToken;

}
