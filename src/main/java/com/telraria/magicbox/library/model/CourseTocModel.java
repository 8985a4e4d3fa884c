/*
 * Gson target for a rendered course. The root holds one UserCourseRender, whose Course carries
 * assets and a tree of CourseToc entries; each CourseToc can nest further CourseToc children,
 * artifacts and assets, and can hold Properties with a link and an Assessment. Most getters turn a
 * null String into "" and a null list into a fresh empty list, so nested values can be read
 * without null checks. Those fresh lists are not stored, though, so anything added to them is
 * lost. CourseToc also carries view state that callers set: an adapter reference left out of JSON,
 * an expanded flag and an index hash.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.library.adapters.CourseTocAdapter;

import java.util.ArrayList;
import java.util.List;

public class CourseTocModel {

    /**
     * This is the model's only top-level field, and it stays null when the reply lacks
     * userCourseRender.
     */
    @SerializedName("userCourseRender")
    public UserCourseRender userCourseRender;

    /**
     * Returned without a fallback, so callers must handle null before going further down the tree.
     */
    public UserCourseRender getUserCourseRender() {
        return userCourseRender;
    }

    /**
     * Per-user wrapper around one course, with the record and user ids, start and end values and a
     * TOC count.
     */
    public class UserCourseRender {
        @SerializedName("_id")
        private String id;

        @SerializedName("userId")
        private String userId;

        @SerializedName("course")
        private Course course;

        /**
         * startDate and endDate are primitive longs, so a missing key reads as 0 rather than null.
         */
        @SerializedName("startDate")
       private long startDate;

        @SerializedName("endDate")
        private long endDate;

        /**
         * Boxed, so getNumberOfToc can return null; a caller that unboxes it without a check
         * throws a NullPointerException.
         */
        @SerializedName("numberOfToc")
        private Integer numberOfToc;


        public String getId() {
            if (id != null) {
                return id;
            }
            return "";
        }

        public String getUserId() {
            if (userId != null) {
                return userId;
            }
            return "";
        }

        /**
         * Unlike the String getters, this returns the field as-is, so it is null when the reply
         * omits course.
         */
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
     * Course header plus its own assets and the first level of the TOC tree.
     */
    public class Course {

        @SerializedName("_id")
        private String id;

        @SerializedName("title")
        private String title;

        /**
         * Course-level assets, separate from the asset lists that each TOC node and artifact
         * holds.
         */
        @SerializedName("assetCourse")
        private List<AssetCourse> assetCourse = new ArrayList<>();

        /**
         * Root level of the TOC tree; each CourseToc here can hold its own courseTocs children.
         */
        @SerializedName("courseTocs")
        private List<CourseToc> courseTocs = new ArrayList<>();
        @SerializedName("isShared")
        private Boolean isShared;

        @SerializedName("status")
        private String status;

        @SerializedName("displayTitle")
        private String displayTitle;

        @SerializedName("body")
        private String body;

        @SerializedName("hasPreview")
        private Boolean hasPreview;

        @SerializedName("type")
        private String type;

        public String getId() {
            if (id != null) {
                return id;
            }
            return "";
        }

        public String getStatus() {
            if (status != null) {
                return status;
            }
            return "";
        }

        public String getTitle() {
            if (title != null) {
                return title;
            }
            return "";
        }

        public String getDisplayTitle() {
            if (displayTitle != null) {
                return displayTitle;
            }
            return "";
        }

        public String getBody() {
            if (body != null) {
                return body;
            }
            return "";
        }

        public List<AssetCourse> getAssetCourse() {
            if (assetCourse != null) {
                return assetCourse;
            }
            return new ArrayList<>();
        }

        /**
         * hasPreview and isShared are boxed Booleans returned without a fallback, so when the key
         * is missing a test such as if (course.getShared()) throws a NullPointerException on
         * unboxing.
         */
        public Boolean getHasPreview() {
            return hasPreview;
        }

        public Boolean getShared() {
            return isShared;
        }

        public String getType() {
            if (type != null) {
                return type;
            }
            return "";
        }

        /**
         * When the field is null, each call hands back a new empty list that is not attached to
         * this Course; use setCourseTocs to attach a list whose later changes should be seen here.
         */
        public List<CourseToc> getCourseTocs() {
            if (courseTocs != null) {
                return courseTocs;
            }
            return new ArrayList<>();
        }

        /**
         * A null argument is ignored and the current list is kept, so this cannot set the field to
         * null; pass an empty list to empty it.
         */
        public void setCourseTocs(List<CourseToc> courseTocs) {
            if (courseTocs != null) {
                this.courseTocs = courseTocs;
            }
        }
    }

    /**
     * One TOC node: it holds the artifacts and assets shown at that point and nests child nodes
     * through courseTocs to any depth.
     */
    public class CourseToc {
        @SerializedName("_id")
        private String id;

        @SerializedName("createdAt")
        private long createdAt;

        @SerializedName("updatedAt")
        private long updatedAt;

        @SerializedName("createdBy")
        private String createdBy;

        @SerializedName("updatedBy")
        private String updatedBy;

        @SerializedName("title")
        private String title;

        @SerializedName("status")
        private String status;

        @SerializedName("body")
        private String body;

        @SerializedName("type")
        private String type;

        @SerializedName("pageBody")
        private String pageBody;

        @SerializedName("sortOrder")
        private Integer sortOrder;

        @SerializedName("tenantId")
        private Integer tenantId;

        @SerializedName("version")
        private Integer version;

        @SerializedName("courseArtifacts")
        private List<CourseArtifact> courseArtifacts = new ArrayList<>();

        /**
         * Child nodes of the same type make the TOC a tree; Gson fills it recursively from the
         * nested JSON arrays.
         */
        @SerializedName("courseTocs")
        private List<CourseToc> courseTocs = new ArrayList<>();

        @SerializedName("assetCourse")
        private List<AssetCourse> assetCourse = new ArrayList<>();

        @SerializedName("displayTitle")
        private String displayTitle;

        @SerializedName("markAsDone")
        private Boolean markAsDone;

        @SerializedName("linkText")
        private String linkText;

        /**
         * Optional per-node extras; getProperties below makes a missing value read as an empty
         * Properties.
         */
        @SerializedName("properties")
        private Properties properties;

        @SerializedName("likeDisLikestatus")
        private String likeDisLikestatus;

        /**
         * Gson skips transient fields on read and write, so the adapter never appears in JSON and
         * stays null until setCourseTocAdapter is called.
         */
        private transient CourseTocAdapter courseTocAdapter;
        private boolean isExpanded = false;
        /**
         * Also mapped under its own field name; it is null unless the JSON carries an indexHash
         * key or setIndexHash is called.
         */
        private String indexHash;

        public String getId() {
            if (id != null) {
                return id;
            }
            return "";
        }

        public String getTitle() {
            if (title != null) {
                return title;
            }
            return "";
        }

        public String getDisplayTitle() {
            if (displayTitle != null) {
                return displayTitle;
            }
            return "";
        }

        public String getPageBody() {
            if (pageBody != null) {
                return pageBody;
            }
            return "";
        }

        public String getType() {
            if (type != null) {
                return type;
            }
            return "";
        }

        public List<CourseArtifact> getCourseArtifacts() {
            if (courseArtifacts != null) {
                return courseArtifacts;
            }
            return new ArrayList<>();
        }

        /**
         * Boxed and returned without a fallback: it is null when markAsDone is absent, and
         * unboxing that null throws.
         */
        public Boolean getMarkAsDone() {
            return markAsDone;
        }

        /**
         * A missing properties object yields a new Properties with null fields. For such a node,
         * getProperties().getAssessment().getQuestionId() therefore passes through two fallbacks
         * and returns 0 instead of throwing.
         */
        public Properties getProperties() {
            if (properties != null) {
                return properties;
            }
            return new Properties();
        }

        /**
         * Children of this node; an empty result marks a leaf. The fallback list is fresh and not
         * stored, so adding to it does not change the tree.
         */
        public List<CourseToc> getCourseTocs() {
            if (courseTocs != null) {
                return courseTocs;
            }
            return new ArrayList<>();
        }

        public String getBody() {
            if (body != null) {
                return body;
            }
            return "";
        }

        public List<AssetCourse> getAssetCourse() {
            if (assetCourse != null) {
                return assetCourse;
            }
            return new ArrayList<>();
        }

        public boolean isExpanded() {
            return isExpanded;
        }

        public void setExpanded(boolean isExpanded) {
            this.isExpanded = isExpanded;
        }

        /**
         * Returns whatever adapter the caller set for this node, or null. Because the field is
         * transient, it is never filled back in from JSON.
         */
        public CourseTocAdapter getCourseTocAdapter() {
            return courseTocAdapter;
        }

        public void setCourseTocAdapter(CourseTocAdapter courseTocAdapter) {
            this.courseTocAdapter = courseTocAdapter;
        }

        public String getIndexHash() {
            return indexHash;
        }

        public void setIndexHash(String indexHash) {
            this.indexHash = indexHash;
        }
    }

    /**
     * Item attached to a TOC node, with text fields, a resource type, a completion flag and its
     * own asset list.
     */
    public class CourseArtifact {

        @SerializedName("_id")
        private String id;

        @SerializedName("status")
        private String status;

        @SerializedName("title")
        private String title;

        @SerializedName("body")
        private String body;

        @SerializedName("pageBody")
        private String pageBody;

        @SerializedName("displayTitle")
        private String displayTitle;

        @SerializedName("resourceType")
        private String resourceType;

        @SerializedName("markAsDone")
        private Boolean markAsDone;

        @SerializedName("sortOrder")
        private Integer sortOrder;

        /**
         * Assets that belong to this artifact alone, apart from those on its node or course.
         */
        @SerializedName("assetCourse")
        private List<AssetCourse> assetCourse = new ArrayList<>();

        public String getId() {
            if (id != null) {
                return id;
            }
            return "";
        }

        public String getStatus() {
            if (status != null) {
                return status;
            }
            return "";
        }

        public String getTitle() {
            if (title != null) {
                return title;
            }
            return "";
        }

        public String getDisplayTitle() {
            if (displayTitle != null) {
                return displayTitle;
            }
            return "";
        }

        public String getBody() {
            if (body != null) {
                return body;
            }
            return "";
        }

        public String getPageBody() {
            if (pageBody != null) {
                return pageBody;
            }
            return "";
        }

        public String getResourceType() {
            if (resourceType != null) {
                return resourceType;
            }
            return "";
        }

        public List<AssetCourse> getAssetCourse() {
            if (assetCourse != null) {
                return assetCourse;
            }
            return new ArrayList<>();
        }

        /**
         * Boxed like CourseToc.getMarkAsDone: it is null when the key is absent.
         */
        public Boolean getMarkAsDone() {
            return markAsDone;
        }

    }


    /**
     * Downloadable asset that keeps server metadata and local download state side by side. Setters
     * let callers record progress, extraction, finalising, local path and version changes on the
     * same object, and Gson writes those values too if the object is serialized.
     */
    public class AssetCourse {

        @SerializedName("_id")
        private String id;

        @SerializedName("localPath")
        private String localPath;

        /**
         * isDownloaded and isExtracting are read from JSON when present and are then changed
         * through setters, so after local work the object no longer matches the reply it was built
         * from.
         */
        @SerializedName("isDownloaded")
        private boolean isDownloaded;

        @SerializedName("isExtracting")
        private boolean isExtracting;

        private boolean isFinalising;

        @SerializedName("title")
        private String title;

        @SerializedName("description")
        private String description;

        @SerializedName("libraryTypeEnum")
        private String libraryTypeEnum;

        @SerializedName("assetType")
        private String assetType;

        @SerializedName("size")
        private long size;

        @SerializedName("mimeType")
        private String mimeType;

        @SerializedName("path")
        private String path;

        @SerializedName("androidStreamingPath")
        private String androidStreamingPath;

        @SerializedName("productId")
        private int productId;

        @SerializedName("downloadId")
        private String downloadId;

        /**
         * progress and totalDownloaded are ints that read as 0 when absent. setProgress and
         * setTotalDownloaded store any value as given, with no range check.
         */
        @SerializedName("progress")
        private int progress;

        @SerializedName("totalDownloaded")
        private int totalDownloaded;

        @SerializedName("filename")
        private String filename;

        @SerializedName("originalFileName")
        private String originalFileName;

        /**
         * Boxed, so getLikeCount returns null when the key is absent.
         */
        @SerializedName("likeCount")
        private Long likeCount;

        /**
         * These fields are public, so they can be written directly as well as through the setters
         * below.
         */
        @SerializedName("contentAesKey")
        public String contentAesKey;

        @SerializedName("newContentVersion")
        public String newContentVersion;

        @SerializedName("contentVersion")
        public String contentVersion;

        @SerializedName("forceUpdate")
        public String forceUpdate;

        @SerializedName("readerThemeId")
        public int readerThemeId;

        @SerializedName("readerThemeVersion")
        public int readerThemeVersion;

        @SerializedName("thumbnailImage")
        public String thumbnailImage;

        /**
         * Private with a getter and no setter, so only JSON fills it in.
         */
        @SerializedName("thumbnailVersion")
        private int thumbnailVersion;

        public boolean isFinalising() {
            return isFinalising;
        }

        public void setFinalising(boolean finalising) {
            this.isFinalising = finalising;
        }

        public void setContentVersion(String contentVersion) {
            this.contentVersion = contentVersion;
        }

        public String getThumbnailImage() {
            return thumbnailImage == null ? "" : thumbnailImage;
        }

        public void setThumbnailImage(String thumbnailImage) {
            this.thumbnailImage = thumbnailImage;
        }

        /**
         * getForceUpdate and forceUpdate() both return the raw String field, which is null when
         * the key is absent; it is text, not a boolean.
         */
        public String getForceUpdate() {
            return forceUpdate;
        }

        public void setForceUpdate(String forceUpdate) {
            this.forceUpdate = forceUpdate;
        }

        public String getDownloadId() {
            return downloadId;
        }

        public void setDownloadId(String downloadId) {
            this.downloadId = downloadId;
        }

        public boolean isDownloaded() {
            return isDownloaded;
        }

        public void setDownloaded(boolean downloaded) {
            isDownloaded = downloaded;
        }

        public int getTotalDownloaded() {
            return totalDownloaded;
        }

        public void setTotalDownloaded(int totalDownloaded) {
            this.totalDownloaded = totalDownloaded;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public String getLocalPath() {
            return localPath;
        }

        public void setLocalPath(String localPath) {
            this.localPath = localPath;
        }

        public boolean isExtracting() {
            return isExtracting;
        }

        public void setExtracting(boolean extracting) {
            isExtracting = extracting;
        }

        public String getNewContentVersion() {
            return newContentVersion == null ? "" : newContentVersion;
        }

        public void setNewContentVersion(String newContentVersion) {
            this.newContentVersion = newContentVersion;
        }

        public String getId() {
            if (id != null) {
                return id;
            }
            return "";
        }

        public String getTitle() {
            if (title != null) {
                return title;
            }
            return "";
        }

        public String getAssetType() {
            if (assetType != null) {
                return assetType;
            }
            return "";
        }

        public long getSize() {
            return size;
        }

        public String getMimeType() {
            if (mimeType != null) {
                return mimeType;
            }
            return "";
        }

        public String getPath() {
            if (path != null) {
                return path;
            }
            return "";
        }

        public String getFilename() {
            if (filename != null) {
                return filename;
            }
            return "";
        }

        public String getDescription() {
            if (description != null) {
                return description;
            }
            return "";
        }

        public String getOriginalFileName() {
            if (originalFileName != null) {
                return originalFileName;
            }
            return "";
        }

        public Long getLikeCount() {
            return likeCount;
        }

        public String getAndroidStreamingPath() {
            if (androidStreamingPath != null) {
                return androidStreamingPath;
            }
            return "";
        }

        public int getProductId() {
            return productId;
        }

        public String getLibraryTypeEnum() {
            if (libraryTypeEnum != null) {
                return libraryTypeEnum;
            }
            return "";
        }

        public String getContentAesKey() {
            if (contentAesKey != null) {
                return contentAesKey;
            }
            return "";
        }

        public int getReaderThemeId() {
            return readerThemeId;
        }

        public int getReaderThemeVersion() {
            return readerThemeVersion;
        }

        public int getThumbnailVersion() {
            return thumbnailVersion;
        }

        public String forceUpdate() {
            return forceUpdate;
        }

        /**
         * Unlike getNewContentVersion, this returns null when contentVersion is absent, so a
         * comparison between the two needs a null check on this side.
         */
        public String getContentVersion() {
            return contentVersion;
        }

        /**
         * Overwrites the value read from JSON, with no check against the previous version.
         */
        public void setReaderThemeVersion(int readerThemeVersion) {
            this.readerThemeVersion = readerThemeVersion;
        }

        public void setReaderThemeId(int readerThemeId) {
            this.readerThemeId = readerThemeId;
        }
    }

    /**
     * Optional extras for a TOC node: a link URL and an assessment reference.
     */
    public class Properties {
        @SerializedName("linkURL")
        private String linkURL;

        @SerializedName("assessment")
        private Assessment assessment;

        public String getLinkURL() {
            if (linkURL != null) {
                return linkURL;
            }
            return "";
        }

        /**
         * Never returns null: a missing assessment yields a new Assessment whose ids are all 0.
         * That instance is not stored, so each call on such a node returns a different object.
         */
        public Assessment getAssessment() {
            if (assessment != null) {
                return assessment;
            }
            return new Assessment();
        }
    }

    /**
     * Integer ids for an assessment, a question and author and learner assignments; each is 0 when
     * absent from the JSON or when the instance comes from the Properties fallback.
     */
    public class Assessment {
        @SerializedName("assessmentId")
        private int assessmentId;

        @SerializedName("questionId")
        private int questionId;

        @SerializedName("authorAssignmentId")
        private int authorAssignmentId;

        @SerializedName("learnerAssignmentId")
        private int learnerAssignmentId;

        public int getQuestionId() {
            return questionId;
        }

        public int getAuthorAssignmentId() {
            return authorAssignmentId;
        }

        public int getLearnerAssignmentId() {
            return learnerAssignmentId;
        }
    }
}
