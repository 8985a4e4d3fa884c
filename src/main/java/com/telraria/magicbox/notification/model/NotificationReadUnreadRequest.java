/*
 * Request body for marking one notification read or unread, sent as userName, notificationId and
 * isRead under the "object" key.
 */
package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;

public class NotificationReadUnreadRequest {

    /**
     * Created eagerly so callers can set its fields at once without a null check.
     */
    @SerializedName("object")
    public InnerObjects object = new InnerObjects();

    public class InnerObjects {

        @SerializedName("userName")
        public String userName;

        @SerializedName("notificationId")
        public int notificationId;

        @SerializedName("isRead")
        public boolean isRead;
    }
}
