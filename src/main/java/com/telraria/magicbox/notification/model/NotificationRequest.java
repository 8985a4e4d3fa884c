/*
 * Carries the user name passed along with the notification list and count requests.
 */
package com.telraria.magicbox.notification.model;

import com.google.gson.annotations.SerializedName;

public class NotificationRequest {

    @SerializedName("userName")
    public String userName;
}
