/*
 * Gson-mapped request body for fetching annotations: content id, user name and tenant, serialized
 * under the JSON keys shown.
 */
package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;

/** * Model class for  get annotations request*/
public class GetAnnotationsRequest {

    @SerializedName("content_id") public String content_id;
    @SerializedName("userName") public String	userName;
    @SerializedName("tenant")  public String	tenant;
}
