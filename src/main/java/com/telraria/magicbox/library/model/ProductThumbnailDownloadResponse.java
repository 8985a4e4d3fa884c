/*
 * Holds the same bookID, gridThumbnailPath and localUrl fields as ProductThumbnailDownloadRequest,
 * plus an android.graphics.Bitmap field for the image.
 */
package com.telraria.magicbox.library.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class ProductThumbnailDownloadResponse extends MasterResponse {

	@SerializedName("bookID")
	public String bookID;
	@SerializedName("gridThumbnailPath")
	public String gridThumbnailPath;
	@SerializedName("localUrl")
	public String localUrl;
	@SerializedName("bitmap")
	public Bitmap bitmap;
}
