/*
 * Carries the paging, sort, search and filter settings for a library listing request under the
 * JSON key object, which is created eagerly so callers fill its fields in place.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LibraryOptimizationRequest {

    @SerializedName("object")
    public InnerObjects object = new InnerObjects();

    public class InnerObjects {

        /**
         * Boxed, so offset and limit stay null until set, unlike notPersistUserFilter, a primitive
         * that is false unless set.
         */
        @SerializedName("offset")
        public Integer offset;

        @SerializedName("limit")
        public Integer limit;

        @SerializedName("orderBy")
        public String orderBy;
        @SerializedName("searchText")
        public String searchText;
        @SerializedName("searchTab")
        public String searchTab;
        @SerializedName("subTab")
        public String subTab;
        @SerializedName("productIds")
        public ArrayList<Integer> productIds = new ArrayList<>();
        /**
         * A raw Gson array whose entries may take any JSON shape; it and productIds start empty,
         * not null, on a new request.
         */
        @SerializedName("userFilters")
        public JsonArray userFilters = new JsonArray();
        @SerializedName("isDevice")
        public String isDevice;
        @SerializedName("notPersistUserFilter")
        public boolean notPersistUserFilter;


    }



}
