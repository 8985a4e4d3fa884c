/*
 * Gson model of a product search reply. data is a list of flat product records with catalogue,
 * image, grade, level, theme, launch and audit fields; response holds a message and a code;
 * totalCount is a separate total. Each product may also carry a filterList of named, ordered range
 * strings. Most fields are boxed, so a missing key reads as null, while price and three long date
 * fields are primitives that fall back to 0.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * ExploreSearchProductResponse.java
 *
 */
public class ExploreSearchProductResponse extends MasterResponse {

    /**
     * JSON key data maps to productDetail; totalCount is read on its own and is not derived from
     * the size of this list.
     */
    @SerializedName("data")
    public List<InnerObjects> productDetail = new ArrayList<InnerObjects>();

    @SerializedName("response")
    public Response response;

    @SerializedName("totalCount")
    public Integer totalCount;

    public class InnerObjects {
        @SerializedName("productCode")
        public String productCode;

        /**
         * Boolean wrappers like this one have three states: true, false, or null when the key is
         * missing.
         */
        @SerializedName("isAvlToTeachers")
        public Boolean isAvlToTeachers;

        @SerializedName("genreNames")
        public ArrayList<String> genreNames;

        @SerializedName("filterList")
        public ArrayList<FilterList> filterList;

        @SerializedName("themeDisplayName")
        public String themeDisplayName;

        @SerializedName("productType")
        public String productType;

        @SerializedName("contentVersion")
        public String contentVersion;

        @SerializedName("listTagName")
        public ArrayList<String> listTagName;

        @SerializedName("orientation")
        public String orientation;

        @SerializedName("bookType")
        public String bookType;

        /**
         * Image sizes are boxed Integers and are null when the reply omits them.
         */
        @SerializedName("demoImgHgt")
        public Integer demoImgHgt;

        @SerializedName("bookTypeId")
        public Integer bookTypeId;

        /**
         * gradeFrom and gradeTo are numbers, while gradeFromName and gradeToName are separate
         * strings that this model does not derive from them.
         */
        @SerializedName("gradeTo")
        public Integer gradeTo;

        @SerializedName("publisher")
        public Integer publisher;

        @SerializedName("title")
        public String title;

        @SerializedName("tcmReadingLevel")
        public String tcmReadingLevel;

        @SerializedName("gradeToName")
        public String gradeToName;

        @SerializedName("publisherTitle")
        public String publisherTitle;

        /**
         * Primitive double, so a missing price reads as 0.0, which cannot be told apart from a
         * real zero price.
         */
        @SerializedName("price")
        public double price;

        /**
         * Filled from the JSON key thumnailImage, so that key string must stay exactly as written
         * for this field to receive a value.
         */
        @SerializedName("thumnailImage")
        public String thumbnailImage;

        @SerializedName("readerThemeId")
        public Integer readerThemeId;

        @SerializedName("draLevelDisplayName")
        public String draLevelDisplayName;

        @SerializedName("readingLevelColor")
        public String readingLevelColor;

        @SerializedName("currencySymbol")
        public String currencySymbol;

        @SerializedName("gradeFromName")
        public String gradeFromName;

        /**
         * Typed Object, so Gson chooses the Java type from the JSON value: a string stays a
         * String, a number becomes a Double, an object becomes a map and null stays null, and
         * callers must check the type before use.
         */
        @SerializedName("releaseDate")
        public Object releaseDate;

        @SerializedName("releaseTime")
        public Integer releaseTime;

        @SerializedName("dra")
        public Integer dra;

        @SerializedName("source")
        public String source;

        @SerializedName("modifiedBy")
        public String modifiedBy;

        @SerializedName("thumbnailImgWdt")
        public Integer thumbnailImgWdt;

        /**
         * This value, modifiedDate and createdDate are primitive longs that read as 0 when absent,
         * whereas contentModifiedDate and favoriteModifiedTime are strings that read as null.
         */
        @SerializedName("lastContentModifiedDate")
        public long lastContentModifiedDate;

        @SerializedName("readingLevel")
        public String readingLevel;

        @SerializedName("contentGroupName")
        public String contentGroupName;

        @SerializedName("renderMetadata")
        public String renderMetadata;

        @SerializedName("readerThemeVersion")
        public Integer readerThemeVersion;

        @SerializedName("languageId")
        public Integer languageId;

        @SerializedName("assigned")
        public Boolean assigned;

        @SerializedName("favoriteModifiedTime")
        public String favoriteModifiedTime;

        @SerializedName("launcherType")
        public String launcherType;

        @SerializedName("gradeFrom")
        public Integer gradeFrom;

        @SerializedName("readerThemeIdV2")
        public Integer readerThemeIdV2;

        @SerializedName("ageFrom")
        public Integer ageFrom;

        @SerializedName("languageTitle")
        public String languageTitle;

        @SerializedName("totalContent")
        public Integer totalContent;

        @SerializedName("demoLink")
        public String demoLink;

        @SerializedName("createdBy")
        public String createdBy;

        @SerializedName("version")
        public String version;

        @SerializedName("downloadPath")
        public String downloadPath;

        @SerializedName("productTypeId")
        public Integer productTypeId;

        @SerializedName("readContent")
        public Boolean readContent;

        @SerializedName("thumbnailVersion")
        public Integer thumbnailVersion;

        @SerializedName("author")
        public String author;

        @SerializedName("enabled")
        public Boolean enabled;

        @SerializedName("coverWidth")
        public Integer coverWidth;

        @SerializedName("readerThemeV2Version")
        public Integer readerThemeV2Version;

        @SerializedName("earlyInterventionLevel")
        public String earlyInterventionLevel;

        @SerializedName("thumbnailImgHgt")
        public Integer thumbnailImgHgt;

        @SerializedName("isbn13")
        public String isbn13;

        @SerializedName("productId")
        public Integer productId;

        @SerializedName("description")
        public String description;

        @SerializedName("modifiedDate")
        public long modifiedDate;

        @SerializedName("cartImage")
        public String cartImage;

        @SerializedName("tenantId")
        public Integer tenantId;

        @SerializedName("contentModifiedDate")
        public String contentModifiedDate;

        @SerializedName("theme")
        public Integer theme;

        @SerializedName("ageTo")
        public Integer ageTo;

        @SerializedName("guidedReadingLevel")
        public String guidedReadingLevel;

        @SerializedName("subject2")
        public String subject2;

        @SerializedName("createdDate")
        public long createdDate;

        @SerializedName("launchToolId")
        public Integer launchToolId;

        @SerializedName("launchToolType")
        public String launchToolType;

        @SerializedName("subject")
        public String subject;

        @SerializedName("earlyInterventionLevelTitle")
        public String earlyInterventionLevelTitle;

        @SerializedName("isAvlFreeOnContentStore")
        public Boolean isAvlFreeOnContentStore;

        @SerializedName("coverHeight")
        public Integer coverHeight;

        @SerializedName("guidedReadingLevelTitle")
        public String guidedReadingLevelTitle;

        @SerializedName("demoImgWdt")
        public Integer demoImgWdt;

        @SerializedName("coverImage")
        public String coverImage;

        @SerializedName("favourite")
        public Boolean favourite;

        @SerializedName("contentAesKey")
        public String contentAesKey;

        @SerializedName("forceUpdate")
        public Boolean forceUpdate;

        @SerializedName("contentGroup")
        public Integer contentGroup;

        /**
         * free, enabled and favourite are Boolean wrappers, so a missing key gives null, and
         * unboxing that null in a condition throws NullPointerException.
         */
        @SerializedName("free")
        public Boolean free;
    }

    /**
     * Status block of the search reply; detailexists, providerusername and provideruserpassword
     * are typed Object, so their Java types depend on the JSON values, as with releaseDate.
     */
    public class Response extends MasterResponse {

        @SerializedName("message")
        public String message;

        /**
         * Boxed, so a missing responseCode is null rather than 0.
         */
        @SerializedName("responseCode")
        public Integer responseCode;

        @SerializedName("detailexists")
        public Object detailexists;

        @SerializedName("providerusername")
        public Object providerusername;

        @SerializedName("provideruserpassword")
        public Object provideruserpassword;
    }

    /**
     * A product's filter entry: a name, an ordering number and one range string, unlike the
     * request side, where range is a list of strings.
     */
    public class FilterList extends MasterResponse{

        @SerializedName("name")
        public String name;

        @SerializedName("displayOrder")
        public Integer displayOrder;

        @SerializedName("range")
        public String range;
    }
}
