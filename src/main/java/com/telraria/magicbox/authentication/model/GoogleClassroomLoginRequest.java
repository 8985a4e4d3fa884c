/*
 * Builds the Google Classroom login body: user name, password, tenant and a nested block with an
 * access token and a flag string, all under the JSON key object.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

public class GoogleClassroomLoginRequest {

    /**
     * Created eagerly, as is its nested token block, so callers set
     * object.googleClassroomSO.accessToken directly without null checks.
     */
    @SerializedName("object")
    public InnerObjects object = new InnerObjects();

    public class InnerObjects {

        @SerializedName("userName")
        public String userName;
        @SerializedName("password")
        public String password;
        @SerializedName("tenant")
        public String tenant;
        @SerializedName("googleClassroomSO")
        public GoogleClassroomSO googleClassroomSO = new GoogleClassroomSO();
    }

    public class GoogleClassroomSO {

        @SerializedName("isAccessToken")
        public String isAccessToken;
        @SerializedName("accessToken")
        public String accessToken;

    }

}
