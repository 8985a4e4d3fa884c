/*
 * Gson model of the profile picture reply: the shared MasterResponse fields plus a nested object
 * parsed from the JSON key "object". That object holds the file URL, a file-size flag, status,
 * percentage and the notification, pending assessment and pending assignment counts.
 */
package com.telraria.magicbox.home.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class UploadProfilePictureResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public class InnerObjects extends MasterResponse{

		/**
		 * Keys absent from the JSON leave Java defaults in these fields: 0 for ints, false for
		 * booleans, null for strings.
		 */
		@SerializedName("productId")
		public int productId;

		@SerializedName("status")
		public int status;

		@SerializedName("percentage")
		public String percentage;

		@SerializedName("deviceType")
		public String deviceType;

		@SerializedName("diagMessage")
		public String diagMessage;

		@SerializedName("id")
		public int id;

		@SerializedName("code")
		public int code;

		@SerializedName("invalidFilesize")
		public boolean invalidFilesize;

		@SerializedName("fileURL")
		public String fileURL;

		@SerializedName("notificationCount")
		public int notificationCount;

		@SerializedName("pendingAssessmentCount")
		public int pendingAssessmentCount;

		@SerializedName("pendingAssignmentCount")
		public int pendingAssignmentCount;
	}
}
