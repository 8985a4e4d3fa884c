/*
 * Request body that nests every field under a JSON "object" key: token, product, device and app
 * identifiers, download status and tenant name.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookDownloadStatusRequest implements Serializable {

    /**
     * Created eagerly, so callers can fill in the inner fields at once without a null check.
     */
    @SerializedName("object")
    public InnerObjects object = new InnerObjects();

    public class InnerObjects {
        @SerializedName("token")
        public String token;

        @SerializedName("productId")
        public String productId;

        @SerializedName("uuid")
        public String uuid;

        @SerializedName("deviceType")
        public String deviceType;

        @SerializedName("appId")
        public String appId;

        @SerializedName("downloadStatus")
        public String downloadStatus;

        @SerializedName("tenantName")
        public String tenantName;
    }
}
