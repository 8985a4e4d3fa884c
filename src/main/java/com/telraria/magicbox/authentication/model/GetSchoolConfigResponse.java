/*
 * School configuration reply whose object block holds a code, a diagnostic message and a
 * NucleiVisibility block with two boolean flags.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * GetSchoolConfigResponse.java
 *
 */

public class GetSchoolConfigResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects {
        /**
         * The field has the same name as its type, so inside InnerObjects a bare NucleiVisibility
         * in an expression refers to this field, not the class.
         */
        @SerializedName("NucleiVisibility")
        public NucleiVisibility NucleiVisibility;

        @SerializedName("code")
        public int code;

        @SerializedName("diagMessage")
        public String diagMessage;

    }

    public class NucleiVisibility {
        @SerializedName("initiateFlag")
        public boolean initiateFlag;

        /**
         * The JSON key is spelled visibilty and must stay that way for this field to fill; both
         * booleans read as false when absent.
         */
        @SerializedName("visibilty")
        public boolean visibilty;
    }

}
