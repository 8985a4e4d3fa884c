/*
 * Gson request body that names a tool by the toolId key and a book by the bookID key.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetUserProviderInfoRequest implements Serializable {

	@SerializedName("toolId")
	public String toolID;
	@SerializedName("bookID")
	public String bookID;

}
