/*
 * Gson model for the notification count reply: the reply's "object" member is parsed into
 * InnerObjects, which holds the notification count along with product, device, console and pending
 * assessment and assignment counters.
 */
package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class NotificationCountResponse extends MasterResponse {

    /**
     * Null when the reply has no "object" member, so check it before reading any counter.
     */
    @SerializedName("object")
    public InnerObjects innerObjects;

    /**
     * A key missing from the reply leaves its int at 0 and its boolean at false, which are Gson's
     * defaults.
     */
    public class InnerObjects extends MasterResponse{

        @SerializedName("notificationcount")
        public int notificationcount;

        @SerializedName("maxProductCount")
        public int maxProductCount;

        @SerializedName("manageDevice")
        public boolean manageDevice;

        @SerializedName("managementConsole")
        public boolean managementConsole;

        @SerializedName("pendingAssessmentCount")
        public int pendingAssessmentCount;

        @SerializedName("pendingAssignmentCount")
        public int pendingAssignmentCount;


    }
}
