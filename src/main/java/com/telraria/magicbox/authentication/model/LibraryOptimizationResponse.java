/*
 * Models a paged library listing reply as Gson reads it. The outer response wraps a status code, a
 * diagnostic message, a total record count and the list of product entries. Each entry holds
 * catalogue metadata, subscription and version strings, reader theme numbers, filter, tag and
 * genre lists, and assignment and favourite state. The only logic is getCourseId, which turns an
 * absent course id into an empty string.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class LibraryOptimizationResponse  extends MasterResponse{

    @SerializedName("response")
    public Parent response;

    public class Parent extends MasterResponse{

        @SerializedName("code")
        public Integer code;
        @SerializedName("diagMessage")
        public String diagMessage;
        @SerializedName("totalRecord")
        public Integer totalRecord;

        /**
         * Read from the lowercase key productdetail, which differs in case from the field name.
         */
        @SerializedName("productdetail")
        public ArrayList<InnerObjects> productDetail = new ArrayList<>();
    }

    public class InnerObjects extends MasterResponse {

        @SerializedName("productId")
        public String productId;

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("productType")
        public String productType;

        /**
         * Primitive, so a missing productOrder reads as 0, the same as an explicit 0; the other
         * int and boolean fields behave alike, while Integer fields such as ageFrom stay null when
         * absent.
         */
        @SerializedName("productOrder")
        public int productOrder;

        @SerializedName("subStartDate")
        public String subStartDate;

        @SerializedName("downloadPath")
        public String downloadPath;

        @SerializedName("subExpiryDate")
        public String subExpiryDate;

        @SerializedName("cartImage")
        public String cartImage;

        /**
         * The JSON key is spelled thumnailImage; matching goes by this annotation, so it must keep
         * that spelling even though the field is thumbnailImage.
         */
        @SerializedName("thumnailImage")
        public String thumbnailImage;

        @SerializedName("contentVersion")
        public String contentVersion;

        @SerializedName("thumbnailVersion")
        public String thumbnailVersion;

        @SerializedName("launchToolType")
        public String launchToolType;

        @SerializedName("themeDisplayName")
        public String themeDisplayName;

        @SerializedName("author")
        public String author;

        @SerializedName("bookType")
        public String bookType;

        @SerializedName("folder")
        public boolean folder;

        @SerializedName("isbn10")
        public String isbn10;

        @SerializedName("isbn13")
        public String isbn13;

        @SerializedName("launchToolId")
        public String launchToolId;

        @SerializedName("publisher")
        public String publisher;

        @SerializedName("readingLevel")
        public String readingLevel;

        @SerializedName("gradeFromName")
        public String gradeFromName;

        @SerializedName("gradeToName")
        public String gradeToName;

        @SerializedName("offlineDays")
        public String offlineDays;

        /**
         * Elements use the FilterList type nested in ProductCatalogueResponse, not the FilterList
         * declared at the end of this class.
         */
        @SerializedName("filterList")
        public ArrayList<ProductCatalogueResponse.FilterList> filterList = null;

        /**
         * Typed Object, so Gson fills it with its generic forms: a map for a JSON object, a list
         * for an array, a Double for a number, or a string or boolean.
         */
        @SerializedName("parent")
        public Object parent;

        @SerializedName("totalContent")
        public int totalContent;

        @SerializedName("assignmentModifiedDate")
        public String assignmentModifiedDate;

        @SerializedName("favoriteModifiedTime")
        public String favoriteModifiedTime;

        /**
         * Assigned and favourite states arrive as strings, not booleans, so they are compared as
         * text rather than tested as flags.
         */
        @SerializedName("isAssigned")
        public String isAssigned;

        @SerializedName("isFavorite")
        public String isFavorite;

        @SerializedName("courseId")
        public String courseId;

        /**
         * Returns courseId, or an empty string when it is null, so the result can take string
         * methods without a null check; a reply with no courseId key yields "".
         */
        public String getCourseId() {
            try {
                return courseId != null ? courseId : "";
            }catch(Exception e){
                e.printStackTrace();
            }
            return "";
        }

        @SerializedName("renderMetadata")
        public String renderMetadata;

        @SerializedName("sysDate")
        public String sysDate;

        @SerializedName("subject")
        public String subject;

        @SerializedName("subject2")
        public String subject2;

        @SerializedName("listTagName")
        public ArrayList<String> listTagName = null;

        @SerializedName("ageFrom")
        public Integer ageFrom;

        @SerializedName("ageTo")
        public Integer ageTo;

        @SerializedName("readerThemeId")
        public int readerThemeId;

        @SerializedName("theme")
        public int theme;

        @SerializedName("readerThemeIdV2")
        public int readerThemeIdV2;

        @SerializedName("readerThemeVersion")
        public int readerThemeVersion;

        @SerializedName("readerThemeV2Version")
        public int readerThemeV2Version;

        @SerializedName("publisherTitle")
        public String publisherTitle;

        @SerializedName("languageId")
        public String languageId;

        @SerializedName("languageTitle")
        public String languageTitle;

        @SerializedName("guidedReadingLevel")
        public String guidedReadingLevel;

        @SerializedName("guidedReadingLevelTitle")
        public String guidedReadingLevelTitle;

        /**
         * genreNames, listTagName and filterList start null, so a reply lacking those keys leaves
         * them null rather than empty.
         */
        @SerializedName("genreNames")
        public ArrayList<String> genreNames = null;

        @SerializedName("contentGroupName")
        public String contentGroupName;

        @SerializedName("draLevelDisplayName")
        public String draLevelDisplayName;

        @SerializedName("earlyInterventionLevelTitle")
        public String earlyInterventionLevelTitle;

        @SerializedName("readingLevelColor")
        public String readingLevelColor;

        @SerializedName("contentAesKey")
        public String contentAesKey;

        @SerializedName("forceUpdate")
        public boolean forceUpdate;

        @SerializedName("isAvlToTeachers")
        public boolean isAvlToTeachers;
    }

    /**
     * A filter entry with name, range and display order, all kept as strings.
     */
    public class FilterList extends MasterResponse{

        @SerializedName("name")
        public String name;

        @SerializedName("range")
        public String range;

        @SerializedName("displayOrder")
        public String displayOrder;

    }
}
