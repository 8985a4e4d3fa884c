/*
 * Maps, through Gson key names, the JSON reply for one user's course table of contents. The root
 * holds one UserCourseRender, which holds one Course. The Course holds a list of CourseToc
 * entries, and each CourseToc can hold its own child CourseToc list, so the contents form a tree
 * of any depth. CourseToc and CourseArtifact nodes carry AssetCourse lists and a Properties
 * object, which may in turn carry an Assessment. Every class here only stores values, some with
 * getters; nothing is computed or checked.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;
import java.util.List;

public class GetCourseTocResponse extends MasterResponse{

	/**
	 * Null when the reply has no userCourseRender key, so code reached through getUserCourseRender
	 * has to check it before walking down to the course.
	 */
	@SerializedName("userCourseRender")
	public UserCourseRender userCourseRender;

	public UserCourseRender getUserCourseRender() {
		return userCourseRender;
	}

	/**
	 * Ties one user, by userId, to one Course, along with a TOC count and start and end values.
	 */
	public class UserCourseRender {

		/**
		 * The JSON key is _id; the leading underscore exists only in the key, and renaming the
		 * Java field leaves the key unchanged.
		 */
		@SerializedName("_id")
		public String id;
		@SerializedName("userId")
		public String userId;
		@SerializedName("course")
		public Course course;
		/**
		 * Read as sent, not counted from course.courseTocs, so it can differ from that list's
		 * size; as an Integer it is null when the key is absent.
		 */
		@SerializedName("numberOfToc")
		public Integer numberOfToc;
		/**
		 * startDate and endDate are primitive longs, so an absent or null key leaves 0, which
		 * cannot be told apart from a real 0.
		 */
		@SerializedName("startDate")
		public long startDate;
		@SerializedName("endDate")
		public long endDate;

		public String getId() {
			return id;
		}

		public String getUserId() {
			return userId;
		}

		public Course getCourse() {
			return course;
		}

		public Integer getNumberOfToc() {
			return numberOfToc;
		}

		public long getStartDate() {
			return startDate;
		}

		public long getEndDate() {
			return endDate;
		}

	}

	/**
	 * Extra settings attached to a CourseToc or CourseArtifact: an optional Assessment and a link
	 * string, each null when its key is missing.
	 */
	public class Properties {

		@SerializedName("assessment")
		public Assessment assessment;
		@SerializedName("linkURL")
		public String linkURL;

	}

	/**
	 * The course itself; assetCourse lists assets for the course as a whole, and courseTocs is the
	 * top level of the contents tree.
	 */
	public class Course {

		@SerializedName("_id")
		public String id;
		@SerializedName("version")
		public Integer version;
		@SerializedName("createdBy")
		public String createdBy;
		@SerializedName("updatedBy")
		public String updatedBy;
		@SerializedName("updatedAt")
		public long updatedAt;
		@SerializedName("createdAt")
		public long createdAt;
		@SerializedName("tenantId")
		public Integer tenantId;
		@SerializedName("status")
		public String status;
		@SerializedName("title")
		public String title;
		@SerializedName("displayTitle")
		public String displayTitle;
		@SerializedName("body")
		public String body;
		/**
		 * Starts as an empty list for objects built with new; a JSON array under this key replaces
		 * it.
		 */
		@SerializedName("assetCourse")
		public List<AssetCourse> assetCourse = new ArrayList<AssetCourse>();
		@SerializedName("hasPreview")
		public Boolean hasPreview;
		/**
		 * The JSON key isShared maps here, but the getter is named getShared, not getIsShared.
		 */
		@SerializedName("isShared")
		public Boolean isShared;
		@SerializedName("type")
		public String type;
		/**
		 * Only the first level of the tree; deeper levels live in each CourseToc's own courseTocs
		 * list.
		 */
		@SerializedName("courseTocs")
		public List<CourseToc> courseTocs = new ArrayList<CourseToc>();
		/**
		 * Kept as a plain String; which values it may hold is not checked in this class.
		 */
		@SerializedName("likeDisLikestatus")
		public String likeDisLikestatus;

		public String getId() {
			return id;
		}

		public String getCreatedBy() {
			return createdBy;
		}

		public String getUpdatedBy() {
			return updatedBy;
		}

		public long getUpdatedAt() {
			return updatedAt;
		}

		public long getCreatedAt() {
			return createdAt;
		}

		public Integer getTenantId() {
			return tenantId;
		}

		public String getStatus() {
			return status;
		}

		public String getTitle() {
			return title;
		}

		public String getDisplayTitle() {
			return displayTitle;
		}

		public String getBody() {
			return body;
		}

		public List<AssetCourse> getAssetCourse() {
			return assetCourse;
		}

		public Boolean getHasPreview() {
			return hasPreview;
		}

		public Boolean getShared() {
			return isShared;
		}

		public String getType() {
			return type;
		}

		public Integer getVersion() {
			return version;
		}

		public List<CourseToc> getCourseTocs() {
			return courseTocs;
		}

		public String getLikeDisLikestatus() {
			return likeDisLikestatus;
		}

	}

	/**
	 * One asset attached to a course, TOC node or artifact, with its paths, size, MIME type and
	 * content key string; it has no getters, so callers read the public fields directly.
	 */
	public class AssetCourse {

		@SerializedName("_id")
		public String id;
		/**
		 * productId, size, thumbnailVersion, readerThemeId and readerThemeVersion are primitives
		 * and read as 0 when missing, while tenantId, version and likeCount are wrappers and stay
		 * null.
		 */
		@SerializedName("productId")
		public int productId;
		@SerializedName("title")
		public String title;
		@SerializedName("libraryTypeEnum")
		public String libraryTypeEnum;
		@SerializedName("size")
		public long size;
		@SerializedName("contentVersion")
		public String contentVersion;
		@SerializedName("contentAesKey")
		public String contentAesKey;
		@SerializedName("path")
		public String path;
		@SerializedName("androidStreamingPath")
		public String androidStreamingPath ;
		@SerializedName("mimeType")
		public String mimeType;
		@SerializedName("assetType")
		public String assetType;
		@SerializedName("filename")
		public String filename;
		@SerializedName("originalFileName")
		public String originalFileName;
		@SerializedName("description")
		public String description;
		@SerializedName("createdBy")
		public String createdBy;
		@SerializedName("updatedBy")
		public String updatedBy;
		@SerializedName("updatedAt")
		public long updatedAt;
		@SerializedName("createdAt")
		public long createdAt;
		@SerializedName("tenantId")
		public Integer tenantId;
		@SerializedName("status")
		public String status;
		@SerializedName("version")
		public Integer version;
		@SerializedName("tags")
		public List<String> tags = new ArrayList<String>();
		@SerializedName("thumbnailImage")
		public String thumbnailImage;
		@SerializedName("thumbnailVersion")
		public int thumbnailVersion;
		@SerializedName("readerThemeId")
		public int readerThemeId;
		@SerializedName("readerThemeVersion")
		public int readerThemeVersion;
		@SerializedName("likeCount")
		public Long likeCount;
		/**
		 * A primitive boolean, so a missing key reads as false.
		 */
		@SerializedName("forceUpdate")
		public boolean forceUpdate;

	}

	/**
	 * Four int ids for one assessment; each reads as 0 when its key is absent.
	 */
	public class Assessment {

		@SerializedName("assessmentId")
		public int assessmentId;
		@SerializedName("authorAssignmentId")
		public int authorAssignmentId;
		@SerializedName("learnerAssignmentId")
		public int learnerAssignmentId;
		@SerializedName("questionId")
		public int questionId;

	}

	/**
	 * An item listed under a CourseToc; it has no child list of its own, and its sortOrder is only
	 * carried, not applied to any list here.
	 */
	public class CourseArtifact {

		@SerializedName("_id")
		public String id;
		@SerializedName("version")
		public Integer version;
		@SerializedName("createdBy")
		public String createdBy;
		@SerializedName("updatedBy")
		public String updatedBy;
		@SerializedName("updatedAt")
		public long updatedAt;
		@SerializedName("createdAt")
		public long createdAt;
		@SerializedName("tenantId")
		public Integer tenantId;
		@SerializedName("status")
		public String status;
		@SerializedName("title")
		public String title;
		@SerializedName("resourceType")
		public String resourceType;
		@SerializedName("displayTitle")
		public String displayTitle;
		/**
		 * An Integer, so it is null when absent; any code that sorts by it must handle null before
		 * unboxing.
		 */
		@SerializedName("sortOrder")
		public Integer sortOrder;
		@SerializedName("assetCourse")
		public List<AssetCourse> assetCourse = new ArrayList<AssetCourse>();
		@SerializedName("properties")
		public Properties properties;
		/**
		 * A Boolean that can be null as well as true or false; unboxing it directly throws
		 * NullPointerException when the key is missing.
		 */
		@SerializedName("markAsDone")
		public Boolean markAsDone;
		@SerializedName("likeDisLikestatus")
		public String likeDisLikestatus;
		@SerializedName("body")
		public String body;
		@SerializedName("pageBody")
		public String pageBody;

		public String getId() {
			return id;
		}

		public String getCreatedBy() {
			return createdBy;
		}

		public String getUpdatedBy() {
			return updatedBy;
		}

		public long getUpdatedAt() {
			return updatedAt;
		}

		public long getCreatedAt() {
			return createdAt;
		}

		public Integer getTenantId() {
			return tenantId;
		}

		public Integer getVersion() {
			return version;
		}

		public String getStatus() {
			return status;
		}

		public String getTitle() {
			return title;
		}

		public String getDisplayTitle() {
			return displayTitle;
		}

		public String getBody() {
			return body;
		}

		public String getPageBody() {
			return pageBody;
		}

		public Properties getProperties() {
			return properties;
		}

		public String getResourceType() {
			return resourceType;
		}

		public Integer getSortOrder() {
			return sortOrder;
		}

		public List<AssetCourse> getAssetCourse() {
			return assetCourse;
		}

		public Boolean getMarkAsDone() {
			return markAsDone;
		}

		public String getLikeDisLikestatus() {
			return likeDisLikestatus;
		}

	}

	/**
	 * A node of the contents tree: courseTocs holds child nodes of the same type, so visiting the
	 * whole tree needs recursion or a stack, and courseArtifacts holds the items at this node.
	 */
	public class CourseToc {

		@SerializedName("_id")
		public String id;
		@SerializedName("createdBy")
		public String createdBy;
		@SerializedName("updatedBy")
		public String updatedBy;
		@SerializedName("updatedAt")
		public long updatedAt;
		@SerializedName("createdAt")
		public long createdAt;
		@SerializedName("tenantId")
		public Integer tenantId;
		@SerializedName("version")
		public Integer version;
		@SerializedName("status")
		public String status;
		@SerializedName("title")
		public String title;
		@SerializedName("displayTitle")
		public String displayTitle;
		@SerializedName("sortOrder")
		public Integer sortOrder;
		@SerializedName("pageBody")
		public String pageBody;
		@SerializedName("linkText")
		public String linkText;
		@SerializedName("type")
		public String type;
		@SerializedName("courseArtifacts")
		public List<CourseArtifact> courseArtifacts = new ArrayList<CourseArtifact>();
		@SerializedName("markAsDone")
		public Boolean markAsDone;
		@SerializedName("likeDisLikestatus")
		public String likeDisLikestatus;
		/**
		 * Refers back to CourseToc, so Gson fills it to whatever depth the JSON nests; an empty
		 * array ends a branch.
		 */
		@SerializedName("courseTocs")
		public List<CourseToc> courseTocs = new ArrayList<CourseToc>();
		@SerializedName("body")
		public String body;
		/**
		 * Assets attached at this TOC level, separate from those inside its courseArtifacts.
		 */
		@SerializedName("assetCourse")
		public List<AssetCourse> assetCourse = new ArrayList<AssetCourse>();
		@SerializedName("properties")
		public Properties properties;

		public String getId() {
			return id;
		}

		public String getCreatedBy() {
			return createdBy;
		}

		public String getUpdatedBy() {
			return updatedBy;
		}

		public long getUpdatedAt() {
			return updatedAt;
		}

		public long getCreatedAt() {
			return createdAt;
		}

		public Integer getTenantId() {
			return tenantId;
		}

		public Integer getVersion() {
			return version;
		}

		public String getStatus() {
			return status;
		}

		public String getTitle() {
			return title;
		}

		public String getDisplayTitle() {
			return displayTitle;
		}

		public Integer getSortOrder() {
			return sortOrder;
		}

		public String getPageBody() {
			return pageBody;
		}

		public String getLinkText() {
			return linkText;
		}

		public String getType() {
			return type;
		}

		public List<CourseArtifact> getCourseArtifacts() {
			return courseArtifacts;
		}

		public Boolean getMarkAsDone() {
			return markAsDone;
		}

		public String getLikeDisLikestatus() {
			return likeDisLikestatus;
		}

		public List<CourseToc> getCourseTocs() {
			return courseTocs;
		}

		public String getBody() {
			return body;
		}

		public List<AssetCourse> getAssetCourse() {
			return assetCourse;
		}

		public Properties getProperties() {
			return properties;
		}

	}

}
