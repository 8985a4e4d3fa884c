/*
 * A serializable holder for one user's per-product flags and favourite time, all stored as
 * strings.
 */
package com.telraria.magicbox.common.database;

import java.io.Serializable;

public class UserExtraData implements Serializable {

    public String userId;
    public String productId;
    public String isAssigned;
    public String isFavorite;
    public String isDownloaded;
    public String isSynced;
    public String favoriteModifiedTime;

}
