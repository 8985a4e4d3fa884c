/*
 * Request body listing user filters to save, each a category id paired with a list of range
 * strings.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * DrmSavePersistenceFilterRequest.java
 * 
 */
public class DrmSavePersistenceFilterRequest {

	/**
	 * Starts empty, so a request with no filters added sends an empty JSON array.
	 */
	@SerializedName("userFilters")
	public ArrayList<UserFilter>	userFilters	= new ArrayList<DrmSavePersistenceFilterRequest.UserFilter>();

	public class UserFilter {

		@SerializedName("categoryid")
		public String		categoryid;

		@SerializedName("range")
		public ArrayList<String>	range;

	}

}
