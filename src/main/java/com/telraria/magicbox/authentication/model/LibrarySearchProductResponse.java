/*
 * Models a library search reply as Gson reads it: the product entries come from the JSON key data,
 * beside a total count and a status block with a response code and message. Each entry carries
 * catalogue metadata, grade, age and reading-level fields, pricing and free flags, image sizes,
 * version numbers and timestamps, plus a per-product filter list. No methods are declared; every
 * field is public and bound by its annotation.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;
import java.util.List;

public class LibrarySearchProductResponse extends MasterResponse {

    /**
     * Read from the key data, not productDetail; the list starts empty on a new instance, while
     * totalCount stays null if the reply omits it.
     */
    @SerializedName("data")
    public List<InnerObjects> productDetail = new ArrayList<>();

    @SerializedName("totalCount")
    public Integer totalCount;

    @SerializedName("response")
    public Response response;

    /**
     * Unlike the entry types in the other library replies, this class does not extend
     * MasterResponse.
     */
    public class InnerObjects {

        @SerializedName("subject")
        public String subject;
        @SerializedName("genreNames")
        public ArrayList<String> genreNames = null;
        @SerializedName("cartImage")
        public String cartImage;
        @SerializedName("publisherTitle")
        public String publisherTitle;
        /**
         * Boxed Integer and Boolean fields in this class stay null when their key is absent, which
         * keeps absent apart from 0 or false; only price and the three long dates are primitives.
         */
        @SerializedName("ageFrom")
        public Integer ageFrom;
        @SerializedName("demoImgWdt")
        public Integer demoImgWdt;
        @SerializedName("coverHeight")
        public Integer coverHeight;
        @SerializedName("totalContent")
        public Integer totalContent;
        @SerializedName("favoriteModifiedTime")
        public String favoriteModifiedTime;
        @SerializedName("isbn13")
        public String isbn13;
        @SerializedName("genreIds")
        public ArrayList<Integer> genreIds = null;
        /**
         * A primitive long, so a missing modifiedDate reads as 0; createdDate and
         * lastContentModifiedDate behave the same, whereas contentModifiedDate and
         * assignmentModifiedDate are kept as strings.
         */
        @SerializedName("modifiedDate")
        public long modifiedDate;
        @SerializedName("thumbnailVersion")
        public Integer thumbnailVersion;
        @SerializedName("currencySymbol")
        public String currencySymbol;
        @SerializedName("releaseTime")
        public Integer releaseTime;
        /**
         * A primitive double, so an absent price and a price of zero both read as 0.0; the
         * separate free and isAvlFreeOnContentStore flags are Booleans that can be null.
         */
        @SerializedName("price")
        public double price;
        @SerializedName("theme")
        public Integer theme;
        @SerializedName("author")
        public String author;
        @SerializedName("readerThemeId")
        public Integer readerThemeId;
        @SerializedName("demoLink")
        public String demoLink;
        @SerializedName("guidedReadingLevel")
        public String guidedReadingLevel;
        @SerializedName("favourite")
        public Boolean favourite;
        @SerializedName("free")
        public Boolean free;

        @SerializedName("listTagName")
        public ArrayList<String> listTagName = null;

        @SerializedName("earlyInterventionLevel")
        public String earlyInterventionLevel;
        @SerializedName("earlyInterventionLevelTitle")
        public String earlyInterventionLevelTitle;
        @SerializedName("isAvlFreeOnContentStore")
        public Boolean isAvlFreeOnContentStore;
        @SerializedName("title")
        public String title;
        @SerializedName("bookType")
        public String bookType;
        @SerializedName("bookTypeId")
        public Integer bookTypeId;
        /**
         * productId is an Integer here, while the other library replies carry it as a string, so
         * matching ids across them needs a conversion.
         */
        @SerializedName("productId")
        public Integer productId;
        @SerializedName("demoImgHgt")
        public Integer demoImgHgt;
        @SerializedName("subject2")
        public String subject2;
        @SerializedName("subject2Id")
        public Integer subject2Id;

        @SerializedName("draReadingLevel")
        public String draReadingLevel;
        @SerializedName("draLevelDisplayName")
        public String draLevelDisplayName;
        @SerializedName("gradeFromName")
        public String gradeFromName;
        @SerializedName("tcmReadingLevel")
        public String tcmReadingLevel;
        @SerializedName("productTypeId")
        public Integer productTypeId;
        @SerializedName("assignmentModifiedDate")
        public String assignmentModifiedDate;
        @SerializedName("courseId")
        public String courseId;
        /**
         * The assigned state is a Boolean here, while the optimization reply carries isAssigned as
         * a string.
         */
        @SerializedName("assigned")
        public Boolean assigned;
        @SerializedName("orientation")
        public String orientation;
        @SerializedName("languageId")
        public String languageId;
        @SerializedName("description")
        public String description;
        @SerializedName("source")
        public String source;
        @SerializedName("gradeFrom")
        public Integer gradeFrom;
        @SerializedName("version")
        public String version;
        @SerializedName("languageTitle")
        public String languageTitle;
        @SerializedName("launchToolId")
        public Integer launchToolId;
        @SerializedName("contentGroup")
        public Integer contentGroup;
        @SerializedName("contentGroupName")
        public String contentGroupName;
        @SerializedName("publisher")
        public Integer publisher;
        @SerializedName("readContent")
        public Boolean readContent;
        @SerializedName("productType")
        public String productType;
        @SerializedName("subjectId")
        public Integer subjectId;
        @SerializedName("tenantId")
        public Integer tenantId;
        @SerializedName("contentAesKey")
        public String contentAesKey;
        @SerializedName("launchToolType")
        public String launchToolType;
        @SerializedName("createdBy")
        public String createdBy;
        @SerializedName("isAvlToTeachers")
        public Boolean isAvlToTeachers;
        @SerializedName("forceUpdate")
        public Boolean forceUpdate;
        @SerializedName("contentVersion")
        public String contentVersion;
        @SerializedName("renderMetadata")
        public String renderMetadata;
        @SerializedName("readingLevel")
        public String readingLevel;
        @SerializedName("modifiedBy")
        public String modifiedBy;
        /**
         * The JSON key is spelled thumnailImage; the annotation, not the field name, decides the
         * match, so that spelling must stay.
         */
        @SerializedName("thumnailImage")
        public String thumbnailImage;
        @SerializedName("downloadPath")
        public String downloadPath;
        @SerializedName("productCode")
        public String productCode;
        @SerializedName("readerThemeVersion")
        public Integer readerThemeVersion;
        @SerializedName("themeDisplayName")
        public String themeDisplayName;
        @SerializedName("coverImage")
        public String coverImage;
        @SerializedName("coverWidth")
        public Integer coverWidth;
        @SerializedName("lastContentModifiedDate")
        public long lastContentModifiedDate;
        @SerializedName("ageTo")
        public Integer ageTo;
        @SerializedName("enabled")
        public Boolean enabled;
        @SerializedName("readerThemeIdV2")
        public Integer readerThemeIdV2;
        @SerializedName("gradeTo")
        public Integer gradeTo;
        @SerializedName("gradeToName")
        public String gradeToName;
        @SerializedName("readerThemeV2Version")
        public Integer readerThemeV2Version;
        @SerializedName("contentModifiedDate")
        public String contentModifiedDate;
        @SerializedName("launcherType")
        public String launcherType;
        /**
         * Uses the FilterList nested below, whose displayOrder is an Integer rather than the
         * string form used in the other library replies.
         */
        @SerializedName("filterList")
        public ArrayList<FilterList> filterList = null;
        @SerializedName("createdDate")
        public long createdDate;
        @SerializedName("guidedReadingLevelTitle")
        public String guidedReadingLevelTitle;
        @SerializedName("dra")
        public Integer dra;
        /**
         * Typed Object, so Gson stores whatever JSON arrives: a map, a list, a Double, a string or
         * a boolean.
         */
        @SerializedName("releaseDate")
        public Object releaseDate;

        @SerializedName("readingLevelColor")
        public String readingLevelColor;
        /**
         * Thumbnail, cover and demo image sizes are separate Integers, each null when its key is
         * absent.
         */
        @SerializedName("thumbnailImgHgt")
        public Integer thumbnailImgHgt;

        @SerializedName("thumbnailImgWdt")
        public Integer thumbnailImgWdt;

    }

    public class FilterList extends MasterResponse {

        @SerializedName("name")
        public String name;

        @SerializedName("range")
        public String range;

        /**
         * Boxed Integer, so an entry without displayOrder reads as null, not 0.
         */
        @SerializedName("displayOrder")
        public Integer displayOrder;
    }

    /**
     * Status block: responseCode and message are typed, while detailexists and the provider user
     * name and password are left as Object, so Gson fills them with whatever JSON type arrives,
     * null when absent.
     */
    public class Response extends MasterResponse {

        @SerializedName("responseCode")
        public Integer responseCode;
        @SerializedName("message")
        public String message;
        @SerializedName("detailexists")
        public Object detailexists;
        @SerializedName("providerusername")
        public Object providerusername;
        @SerializedName("provideruserpassword")
        public Object provideruserpassword;

    }
}
