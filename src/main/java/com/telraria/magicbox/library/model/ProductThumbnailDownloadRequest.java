/*
 * Serializable holder for a book id, a grid thumbnail path and a local URL, each sent under a key
 * of the same name.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductThumbnailDownloadRequest implements Serializable {

	@SerializedName("bookID")
	public String bookID;
	@SerializedName("gridThumbnailPath")
	public String gridThumbnailPath;
	@SerializedName("localUrl")
	public String localUrl;

}
