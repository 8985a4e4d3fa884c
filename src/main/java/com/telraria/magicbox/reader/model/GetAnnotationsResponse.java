/*
 * Gson-mapped reply to the get-annotations call, adding the raw annotations JSON object to the
 * fields shared through MasterResponse.
 */
package com.telraria.magicbox.reader.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class GetAnnotationsResponse  extends MasterResponse {
    @SerializedName("annotations") public  JsonObject annotations;
}
