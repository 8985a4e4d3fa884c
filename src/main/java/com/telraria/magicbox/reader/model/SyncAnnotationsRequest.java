/*
 * Gson-mapped request body for syncing annotations, with the same content id, user name and tenant
 * keys as the get request.
 */
package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;

/** * Model class for  sync annotations request*/
public class SyncAnnotationsRequest {

    @SerializedName("content_id") public String content_id;
    @SerializedName("userName") public String	userName;
    @SerializedName("tenant")  public String	tenant;
}
