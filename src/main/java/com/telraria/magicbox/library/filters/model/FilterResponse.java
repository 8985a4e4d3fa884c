/*
 * Gson model of the filter response. The "userAccSrvRes" object holds status fields and a
 * "contentFilter" array of categories, and each category has a title, a string id and its list of
 * options.
 */
package com.telraria.magicbox.library.filters.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class FilterResponse extends MasterResponse {

    @SerializedName("userAccSrvRes")
    public InnerObjects innerObjects;

    public class InnerObjects {
        @SerializedName("code")
        public int code;

        /**
         * The JSON key "diagMessage" is read into the field named message.
         */
        @SerializedName("diagMessage")
        public String message;

        @SerializedName("notificationcount")
        public int notificationcount;

        @SerializedName("contentStoreStatus")
        public boolean contentStoreStatus;

        @SerializedName("cartMessageHidden")
        public boolean cartMessageHidden;

        @SerializedName("showAccountProfile")
        public boolean showAccountProfile;

        @SerializedName("footerUrlEnabled")
        public boolean footerUrlEnabled;

        @SerializedName("coppaEnabled")
        public boolean coppaEnabled;

        /**
         * Null when the key is missing from the JSON, which is why the fragments check it for null
         * before looping.
         */
        @SerializedName("contentFilter")
        public ArrayList<ContentFilterList> contentFilterList;

        /**
         * The fragments match a category to their argument by title and to a filter by id, both
         * ignoring case; id is a String here, while option ids are ints.
         */
        public class ContentFilterList extends MasterResponse {
            @SerializedName("title")
            public String title;

            @SerializedName("id")
            public String id;

            @SerializedName("filterList")
            public ArrayList<FilterList> filterLists;

            /**
             * A single selectable option; name is the text shown in the detail grid.
             */
            public class FilterList extends MasterResponse {
                @SerializedName("id")
                public int id;

                @SerializedName("range")
                public String range;

                @SerializedName("name")
                public String name;

                @SerializedName("from")
                public int from;

                @SerializedName("to")
                public int to;

                @SerializedName("displayOrder")
                public int displayOrder;
            }
        }
    }
}
