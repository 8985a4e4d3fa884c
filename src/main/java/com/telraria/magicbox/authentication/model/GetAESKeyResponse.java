/*
 * Reply carrying a public key string and an int code under the object key; the key text is kept
 * exactly as received.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

/**
 * GetAESKeyResponse.java
 *
 */

public class GetAESKeyResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects {

        @SerializedName("publicKey")
        public String publicKey;

        @SerializedName("code")
        public int code;
    }
}
