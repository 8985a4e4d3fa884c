/*
 * Gson-mapped reply to the reader configuration call, where the useful data sits in a nested
 * object under the JSON key "object".
 */
package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class ReaderConfigurationResponse extends MasterResponse {
    @SerializedName("object") public InnerObjects innerObjects;

    public class InnerObjects {
        @SerializedName("code") public int code;
        @SerializedName("diagMessage") public String message;
        /**
         * The configuration arrives as a JSON string and is kept unparsed here.
         */
        @SerializedName("configReaderJson") public String configReaderJson;

    }
}
