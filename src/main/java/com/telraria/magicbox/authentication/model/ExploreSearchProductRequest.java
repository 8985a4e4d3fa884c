/*
 * Search request body combining user filters, paging, tab and sub-tab, sort order, free text, a
 * device flag and a product id list, each sent under its Gson key.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * ExploreSearchProductRequest.java
 *
 */
public class ExploreSearchProductRequest {

    @SerializedName("userFilters")
    public ArrayList<UserFilter>    userFilters     = new ArrayList<ExploreSearchProductRequest.UserFilter>();

    @SerializedName("userToken")
    public String                   userToken;

    /**
     * Boxed paging values: if left null, limit and offset are omitted from the JSON rather than
     * sent as 0.
     */
    @SerializedName("limit")
    public Integer                  limit;

    @SerializedName("offset")
    public Integer                  offset;

    @SerializedName("searchTab")
    public String                   searchTab;

    @SerializedName("subTab")
    public String                   subTab;

    @SerializedName("orderBy")
    public String					orderBy;

    @SerializedName("searchText")
    public String                   searchText;

    @SerializedName("isDevice")
    public Boolean					isDevice;

    /**
     * Starts empty, so a request without ids sends an empty array instead of leaving out the key.
     */
    @SerializedName("productIds")
    public ArrayList<Integer>		productIds		= new ArrayList<Integer>();

    /**
     * Primitive, so this flag is always sent and is false unless set.
     */
    @SerializedName("notPersistUserFilter")
    public boolean notPersistUserFilter;

    public class UserFilter {

        @SerializedName("categoryid")
        public String               categoryid;

        @SerializedName("range")
        public ArrayList<String>    range;

    }

}
