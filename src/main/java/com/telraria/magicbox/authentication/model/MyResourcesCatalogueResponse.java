/*
 * Models the resources catalogue reply as Gson reads it. The key productLibraryServResponse wraps
 * a numeric code and the product list, and each product carries catalogue metadata, subscription
 * dates, version strings, reader theme numbers, tag and filter lists and access flags. The types
 * hold data only and declare no methods.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class MyResourcesCatalogueResponse extends MasterResponse{

    /**
     * Bound to the key productLibraryServResponse and left null when the reply omits it, so it
     * needs a check before its products are read.
     */
    @SerializedName("productLibraryServResponse")
    public InnerObjects innerObjects;

    /**
     * Unlike the other nested types here, InnerObjects does not extend MasterResponse; its product
     * list starts empty on a new instance.
     */
    public class InnerObjects {

        @SerializedName("code")
        public int code;

        @SerializedName("products")
        public ArrayList<Products> products = new ArrayList<>();
    }

    public class Products extends MasterResponse {

        @SerializedName("productId")
        public String productId;

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("productType")
        public String productType;

        /**
         * Primitive ints such as productOrder, theme, totalContent and the reader theme numbers
         * read as 0 when their key is absent, and the boolean flags read as false.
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
         * The JSON key is spelled thumnailImage, and the annotation, not the field name, decides
         * the match.
         */
        @SerializedName("thumnailImage")
        public String thumbnailImage;

        @SerializedName("contentVersion")
        public String contentVersion;

        @SerializedName("thumbnailVersion")
        public String thumbnailVersion;

        @SerializedName("launchToolType")
        public String launchToolType;

        @SerializedName("author")
        public String author;

        @SerializedName("folder")
        public boolean folder;

        @SerializedName("isbn10")
        public String isbn10;

        @SerializedName("isbn13")
        public String isbn13;

        @SerializedName("languageId")
        public String languageId;

        @SerializedName("launchToolId")
        public String launchToolId;

        @SerializedName("publisher")
        public String publisher;

        @SerializedName("readingLevel")
        public String readingLevel;

        @SerializedName("theme")
        public int theme;

        /**
         * Uses this class's own FilterList, whose displayOrder is a string.
         */
        @SerializedName("filterList")
        public ArrayList<FilterList> filterList = null;

        /**
         * Typed Object, not the Parent class declared below, so Gson fills it with a generic map
         * or other plain JSON value rather than a Parent with parentId.
         */
        @SerializedName("parent")
        public Object parent;

        @SerializedName("totalContent")
        public int totalContent;

        @SerializedName("renderMetadata")
        public String renderMetadata;

        @SerializedName("sysDate")
        public String sysDate;

        @SerializedName("listTagName")
        public ArrayList<String> listTagName = null;

        @SerializedName("readerThemeId")
        public int readerThemeId;

        @SerializedName("readerThemeIdV2")
        public int readerThemeIdV2;

        @SerializedName("readerThemeVersion")
        public int readerThemeVersion;

        @SerializedName("readerThemeV2Version")
        public int readerThemeV2Version;

        @SerializedName("contentAesKey")
        public String contentAesKey;

        @SerializedName("forceUpdate")
        public boolean forceUpdate;

        @SerializedName("isAvlToTeachers")
        public boolean isAvlToTeachers;
    }

    public class FilterList extends MasterResponse{

        @SerializedName("name")
        public String name;

        @SerializedName("range")
        public String range;

        @SerializedName("displayOrder")
        public String displayOrder;

    }

    public class Parent extends MasterResponse{

        @SerializedName("parentId")
        public String parentId;
    }

}
