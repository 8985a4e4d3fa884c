/*
 * Gson model for the notification list reply. The "object" member becomes InnerObjects, which
 * holds paging and count values plus the "notifications" array. Each array entry becomes a
 * NotificationList with text, read state, category, type, group and user names, and two nested
 * objects: an EntityAction with an action name and URL, and an EntityDetails describing the entity
 * the notification points to. Keys missing from the JSON leave ints at 0, booleans at false and
 * object fields at null.
 */
package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class NotificationResponse extends MasterResponse {

    /**
     * Null if the reply has no "object" member; NotificationService forwards the whole reply
     * without looking inside it.
     */
    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects extends MasterResponse{

        @SerializedName("maxPageIndex")
        public int maxPageIndex;

        @SerializedName("readUnreadCount")
        public int readUnreadCount;

        @SerializedName("code")
        public int code;

        /**
         * Stays null, not empty, when the "notifications" key is absent, so check it before
         * iterating.
         */
        @SerializedName("notifications")
        public ArrayList<NotificationList> notificationList;


        public class NotificationList extends MasterResponse{

            @SerializedName("title")
            public String title;

            /**
             * Kept as the raw string from the server; this model does no date parsing.
             */
            @SerializedName("createdOn")
            public String createdOn;

            @SerializedName("notificationId")
            public int notificationId;

            /**
             * Bound to the lower-case key "isread", unlike the "isRead" key used in the
             * read/unread request.
             */
            @SerializedName("isread")
            public boolean isread;

            @SerializedName("message")
            public String message;

            @SerializedName("learnerUserName")
            public String learnerUserName;

            @SerializedName("notificationCategory")
            public String notificationCategory;

            @SerializedName("notificationType")
            public String notificationType;

            @SerializedName("creatorUserName")
            public String creatorUserName;


            /**
             * Null when the entry has no "entityAction" object.
             */
            @SerializedName("entityAction")
            public EntityAction entityAction;

            @SerializedName("notificationGroup")
            public String notificationGroup;

            @SerializedName("description")
            public String description;

            /**
             * Null when the entry has no "entityDetail" object, so every field below must be
             * reached through a null check.
             */
            @SerializedName("entityDetail")
            public EntityDetails entityDetail;


            public class EntityAction extends MasterResponse{
                @SerializedName("actionName")
                public String actionName;

                @SerializedName("actionURL")
                public String actionURL;

            }

            public class EntityDetails extends MasterResponse{
                @SerializedName("id")
                public int id;

                @SerializedName("entityId")
                public int entityId;

                @SerializedName("entityType")
                public String entityType;

                @SerializedName("entityTitle")
                public String entityTitle;

                @SerializedName("entityAuthor")
                public String entityAuthor;

                @SerializedName("entityDescription")
                public String entityDescription;

                @SerializedName("description")
                public String description;

                @SerializedName("imgURL")
                public String imgURL;

                /**
                 * Bound to the snake_case key "object_id", kept apart from both "id" and
                 * "entityId".
                 */
                @SerializedName("object_id")
                public int object_id;

                @SerializedName("title")
                public String title;

                @SerializedName("assignmentContentType")
                public String assignmentContentType;

            }
        }
    }
}
