/*
 * Gson-mapped reply to the annotation sync call, adding the raw annotations JSON object to
 * MasterResponse's fields.
 */
package com.telraria.magicbox.reader.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class SyncAnnotationsResponse extends MasterResponse {
    @SerializedName("annotations") public JsonObject annotations;
}
