/*
 * Gson model for a product catalogue reply: the productdetail array is read into a list of
 * InnerObjects, one per product, whose metadata lands in public fields. Nested types describe a
 * product's filter entries and its web-link details. Most fields are plain data, but the two
 * getters add fallbacks: one turns a null course id into an empty string, and the other turns
 * whatever sits in the untyped webLinkProduct field into a WebLinkProduct. The outer class and
 * every nested class except WebLinkProduct extend MasterResponse.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;
import java.util.Map;

public class ProductCatalogueResponse extends MasterResponse {

    /**
     * Starts as an empty list, so a reply without the productdetail key leaves it empty rather
     * than null.
     */
    @SerializedName("productdetail")
    public ArrayList<InnerObjects> productDetail = new ArrayList<InnerObjects>();

    public class Parent extends MasterResponse {
        @SerializedName("parentId")
        public String parentId;
    }

    /**
     * One filter entry for a product. range and displayOrder arrive as strings, so sorting by
     * displayOrder needs them parsed first, because text order puts "10" before "9".
     */
    public class FilterList extends MasterResponse {

        @SerializedName("name")
        public String name;

        @SerializedName("range")
        public String range;

        @SerializedName("displayOrder")
        public String displayOrder;

    }
    public class InnerObjects extends MasterResponse {

        @SerializedName("productId")
        public String productId;

        @SerializedName("productType")
        public String productType;

        @SerializedName("courseId")
        public String courseId;

        /**
         * Returns courseId, or an empty string when the reply left it null, so callers can compare
         * or concatenate without a null check.
         */
        public String getCourseId() {
            String courseIdVal = "";
            try {
                courseIdVal = courseId != null ? courseId : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return courseIdVal;
        }

        @SerializedName("title")
        public String title;

        @SerializedName("isbn10")
        public String isbn10;

        @SerializedName("isbn13")
        public String isbn13;

        @SerializedName("readingLevel")
        public String readingLevel;

        @SerializedName("readingLevelColor")
        public String readingLevelColor;

        @SerializedName("subject")
        public String subject;

        @SerializedName("subject2")
        public String subject2;

        @SerializedName("publisher")
        public String publisher;

        @SerializedName("author")
        public String author;

        @SerializedName("description")
        public String description;

        @SerializedName("offlineDays")
        public String offlineDays;

        @SerializedName("launchToolId")
        public String launchToolId;

        @SerializedName("launchToolType")
        public String launchToolType;

        @SerializedName("listTagName")
        public ArrayList<String> listTagName;

        @SerializedName("contentGroupName")
        public String contentGroupName;

        /**
         * The JSON key is spelled thumnailImage while the field is thumbnailImage. Only the
         * annotation value has to match the reply, so renaming the field is harmless but editing
         * the key is not.
         */
        @SerializedName("thumnailImage")
        public String thumbnailImage;

        @SerializedName("filterList")
        public ArrayList<FilterList> filterList;

        /**
         * Declared Object, so Gson fills it with whatever JSON type arrives, such as a Map for a
         * JSON object or a String for text. Callers must check the type before casting.
         */
        @SerializedName("parent")
        public Object parent;

        /**
         * Primitive fields such as theme, productOrder and the reader-theme numbers read 0 when
         * the key is absent, so 0 cannot be told apart from a missing value. ageFrom and ageTo are
         * Integer and stay null instead.
         */
        @SerializedName("theme")
        public int theme;

        @SerializedName("draLevelDisplayName")
        public String draLevelDisplayName;

        @SerializedName("guidedReadingLevel")
        public String guidedReadingLevel;

        @SerializedName("earlyInterventionLevelTitle")
        public String earlyInterventionLevelTitle;

        @SerializedName("guidedReadingLevelTitle")
        public String guidedReadingLevelTitle;

        /**
         * Booleans such as folder, isAvlToTeachers and forceUpdate read false when the key is
         * absent.
         */
        @SerializedName("folder")
        public boolean folder;

        @SerializedName("productOrder")
        public int productOrder;

        @SerializedName("languageId")
        public String languageId;

        @SerializedName("readerThemeId")
        public int readerThemeId;

        @SerializedName("readerThemeVersion")
        public int readerThemeVersion;

        @SerializedName("readerThemeIdV2")
        public int readerThemeIdV2;

        @SerializedName("readerThemeV2Version")
        public int readerThemeV2Version;

        @SerializedName("languageTitle")
        public String languageTitle;

        @SerializedName("subExpiryDate")
        public String subExpiryDate;

        @SerializedName("subStartDate")
        public String subStartDate;

        @SerializedName("themeDisplayName")
        public String themeDisplayName;

        @SerializedName("downloadPath")
        public String downloadPath;

        @SerializedName("sysDate")
        public String sysDate;

        @SerializedName(value="isAvlToTeachers")
        public boolean isAvlToTeachers;

        @SerializedName("publisherTitle")
        public String publisherTitle;

        @SerializedName("cartImage")
        public String cartImage;

        @SerializedName("genreNames")
        public ArrayList<String> genreNames;

        @SerializedName("bookType")
        public String bookType;

        @SerializedName("assignmentModifiedDate")
        public String assignmentModifiedDate;

        /**
         * isAssigned and isFavorite are strings, not booleans, so checks on them must compare
         * text.
         */
        @SerializedName("isAssigned")
        public String isAssigned;

        @SerializedName("favoriteModifiedTime")
        public String favoriteModifiedTime;

        @SerializedName("isFavorite")
        public String isFavorite;

        @SerializedName("contentVersion")
        public String contentVersion;

        @SerializedName("contentAesKey")
        public String contentAesKey;

        @SerializedName("renderMetadata")
        public String renderMetadata;

        @SerializedName("gradeToName")
        public String gradeToName;

        @SerializedName("ageFrom")
        public Integer ageFrom;

        @SerializedName("ageTo")
        public Integer ageTo;

        @SerializedName("gradeFromName")
        public String gradeFromName;

        @SerializedName(value = "forceUpdate")
        public boolean forceUpdate;

        @SerializedName("thumbnailVersion")
        public String thumbnailVersion;

        /**
         * Kept as Object so it can hold either what Gson parsed (a Map for a JSON object) or a
         * WebLinkProduct stored by the setter. Read it through getWebLinkProduct, which handles
         * both.
         */
        @Expose
        @SerializedName("webLinkProduct")
        private Object webLinkProduct;

        @SerializedName("totalContent")
        public int totalContent;

        /**
         * Builds a WebLinkProduct from the map, copying only weblinkUrl; launchMethod and
         * productId stay null. A WebLinkProduct stored by the setter is returned as it is; any
         * other value that is not a Map, null included, yields a new empty WebLinkProduct rather
         * than null.
         */
        public WebLinkProduct getWebLinkProduct(){

            // A value stored by the setter comes back as the same instance, so edits made to it
            // persist.
            if (webLinkProduct instanceof WebLinkProduct) {
                return (WebLinkProduct) webLinkProduct;
            }
            // A fresh WebLinkProduct is built from the parsed Map on every call and is not stored
            // back, so changes made to the returned object are lost.
            if (webLinkProduct instanceof Map) {
                WebLinkProduct weblinkProduct = new WebLinkProduct();
                Map<String, String> webLinkProductObj = (Map<String, String>) webLinkProduct;

                weblinkProduct.setWeblinkUrl(webLinkProductObj.get("weblinkUrl"));
                return weblinkProduct;
            }
            return new WebLinkProduct();
        }

        public void setWebLinkProduct(WebLinkProduct webLinkProduct) {
            this.webLinkProduct = webLinkProduct;
        }

    }


    /**
     * Its productId is an Integer while InnerObjects.productId is a String, so comparing the two
     * needs a conversion.
     */
    public class WebLinkProduct {
        @Expose
        @SerializedName("launchMethod")
        private String launchMethod;

        @Expose
        @SerializedName("productId")
        private Integer productId;

        @Expose
        @SerializedName("weblinkUrl")
        private String weblinkUrl;

        public String getLaunchMethod() {
            return launchMethod;
        }

        public void setLaunchMethod(String launchMethod) {
            this.launchMethod = launchMethod;
        }

        public Integer getProductId() {
            return productId;
        }

        public void setProductId(Integer productId) {
            this.productId = productId;
        }

        public String getWeblinkUrl() {
            return weblinkUrl;
        }

        public void setWeblinkUrl(String weblinkUrl) {
            this.weblinkUrl = weblinkUrl;
        }
    }
}
