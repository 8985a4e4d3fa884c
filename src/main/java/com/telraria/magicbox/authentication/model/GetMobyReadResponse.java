/*
 * Reply read from the mobyRead block: an int code, a launch URL string and an enabled flag.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * GetMobyReadResponse.java
 *
 */

public class GetMobyReadResponse extends MasterResponse {

    @SerializedName("mobyRead")
    public MobyRead mobyRead;

    public class MobyRead {

        @SerializedName("code")
        public int code;

        @SerializedName("mobyReadLaunchURL")
        public String mobyReadLaunchURL;

        /**
         * Stays false when the key is absent, so a missing flag acts like a disabled one.
         */
        @SerializedName("mobyReadEnabled")
        public boolean mobyReadEnabled;

    }

}
