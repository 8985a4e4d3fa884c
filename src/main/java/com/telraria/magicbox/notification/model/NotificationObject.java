package com.telraria.magicbox.notification.model;

/**
 * One row of the notification list, built by NotificationFragment from a
 * NotificationResponse.InnerObjects.NotificationList item. createdOn is the day header shown
 * above the row ("" when the row is on the same day as the one before); time is the "hh:mm a"
 * time of the notification. Only read status can change after construction.
 */
public class NotificationObject {

    private final String createdOn;
    private final String message;
    private final int notificationId;
    private final String notificationCategory;
    private final String title;
    private final String time;
    private boolean isRead;
    private final String entityAuthor;
    private final int entityId;
    private final String entityTitle;
    private final String imgURL;
    private final int entitiyDetailsId;
    private final int object_id;

    /**
     * creatorUserName, description, learnerUserName, notificationType, notificationGroup and the
     * three values after the title (every caller passes null for them) are accepted as the list
     * item carries them, but nothing reads them, so they are not kept.
     */
    public NotificationObject(String createdOn, String creatorUserName, String description,
                              String learnerUserName, String message, int notificationId,
                              String notificationType, String notificationCategory,
                              String notificationGroup, String title, String unused1,
                              String unused2, String unused3, String time, boolean isRead,
                              String entityAuthor, int entityId, String entityTitle, String imgURL,
                              int entitiyDetailsId, int object_id) {
        this.createdOn = createdOn;
        this.message = message;
        this.notificationId = notificationId;
        this.notificationCategory = notificationCategory;
        this.title = title;
        this.time = time;
        this.isRead = isRead;
        this.entityAuthor = entityAuthor;
        this.entityId = entityId;
        this.entityTitle = entityTitle;
        this.imgURL = imgURL;
        this.entitiyDetailsId = entitiyDetailsId;
        this.object_id = object_id;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getMessage() {
        return message;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getEntityAuthor() {
        return entityAuthor;
    }

    public int getEntityId() {
        return entityId;
    }

    public String getEntityTitle() {
        return entityTitle;
    }

    public String getImgURL() {
        return imgURL;
    }

    /**
     * Id of the notification's entity detail (the assignment or assessment to open).
     */
    public int getEntitiyDetailsId() {
        return entitiyDetailsId;
    }

    public int getObject_id() {
        return object_id;
    }
}
