/*
 * Keeps an in-memory list of notifications and an unread count that is stored separately. Adding,
 * clearing and changing the count are protected, so only subclasses and classes in this package
 * can change them. Size, unread count and reads by index are public. The unread count isn't
 * derived from the list, so clearing the list leaves it as it was.
 */
package com.telraria.magicbox.notification.contract;

import android.util.Log;

import com.telraria.magicbox.notification.model.NotificationResponse;

import java.util.ArrayList;
import java.util.List;

public class NotificationsManager {

    private List<NotificationResponse> notificationList = new ArrayList<>();
    private int unreadNotificationsCount;

    protected void addNotification(NotificationResponse notification) {
        notificationList.add(notification);
    }

    public int getNotificationCount() {
        return notificationList.size();
    }

    protected void deleteAllNotifications() {
        Log.e("Clear Notifications", "All notifications clear");
        notificationList.clear();
    }

    public int getUnreadNotificationsCount() {
        return unreadNotificationsCount;
    }

    protected void setUnreadNotifications(int unreadNotificationCount) {
        unreadNotificationsCount = unreadNotificationCount;
    }

    protected void reduceUnreadNotificationsCount() {
        // There is no floor at zero: calling this when the count is 0 gives -1.
        unreadNotificationsCount--;
    }

    public NotificationResponse getNotificationAtIndex(int i) {
        // Throws IndexOutOfBoundsException unless 0 <= i < getNotificationCount().
        return notificationList.get(i);
    }

}
