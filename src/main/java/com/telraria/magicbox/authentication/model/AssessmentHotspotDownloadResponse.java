/*
 * Gson model of an assessment hotspot download reply. The object block carries a code and a
 * message, a list of assessment records with ids, text, coordinates, status and tenant, and a
 * separate list that pairs an assessment id with a last-modified date and a download service path.
 * The two lists share only assessmentId; nothing in this model links an entry in one to its entry
 * in the other.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class AssessmentHotspotDownloadResponse extends MasterResponse {

	@SerializedName("object")
	public InnerObjects innerObjects;

	public class InnerObjects {

		/**
		 * Key diagMessage is read into the field named message.
		 */
		@SerializedName("diagMessage")
		public String message;

		@SerializedName("code")
		public int code;

		@SerializedName("assessments")
		public ArrayList<Assessments> assessments;

		@SerializedName("assessmentDownloadPaths")
		public ArrayList<AssessmentDownloadPaths> assessmentDownloadPaths;

	}

	public class Assessments {

		@SerializedName("assignmentId")
		public String assignmentId;

		@SerializedName("questionId")
		public String questionId;

		@SerializedName("assessmentId")
		public String assessmentId;

		@SerializedName("transactionId")
		public String transactionId;

		@SerializedName("title")
		public String title;

		@SerializedName("description")
		public String description;

		@SerializedName("contentId")
		public String contentId;

		/**
		 * Coordinates arrive as strings, so callers must parse coord_x and coord_y before doing
		 * any arithmetic with them.
		 */
		@SerializedName("coord_x")
		public String coord_x;

		@SerializedName("coord_y")
		public String coord_y;

		@SerializedName("object_id")
		public String object_id;

		@SerializedName("modifiedOn")
		public String modifiedOn;

		@SerializedName("status")
		public String status;

		@SerializedName("adaptive")
		public String adaptive;

		@SerializedName("tenant")
		public String tenant;

	}

	public class AssessmentDownloadPaths {

		@SerializedName("assessmentId")
		public String assessmentId;

		@SerializedName("assessmentLastmodifiedDate")
		public String assessmentLastmodifiedDate;

		@SerializedName("downloadurlServicePath")
		public String downloadurlServicePath;

	}
}
