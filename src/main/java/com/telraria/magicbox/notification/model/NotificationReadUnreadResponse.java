/*
 * Gson model shared by the read/unread and select-all replies; the "object" member is parsed with
 * the count reply's inner type.
 */
package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class NotificationReadUnreadResponse extends MasterResponse {

    /**
     * Null when the reply has no "object" member.
     */
    @SerializedName("object")
    public NotificationCountResponse.InnerObjects innerObjects;

    public class InnerObjects extends MasterResponse{

        @SerializedName("isRead")
        public boolean isRead;

        @SerializedName("code")
        public int code;

    }
}
