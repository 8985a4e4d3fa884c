/*
 * Gson model of the token reply. object carries an int code, a token string, user details with a
 * nested attribute block, and a private keaTokenVO holding an access token and a refresh token.
 * keaTokenVO is exposed only through getKeaTokenVO, whose token getters turn null into empty
 * strings, so callers get non-null values whether or not the reply included them.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * GetTokenResponse.java
 *
 */

public class GetTokenResponse extends MasterResponse {

    @SerializedName("object")
    public ObjectClass objectClass;


    public class ObjectClass extends MasterResponse {

        @SerializedName("code")
        public int code;

        @SerializedName("userdetail")
        public UserDetail userDetail;

        @SerializedName("token")
        public String token;
        @SerializedName("keaTokenVO")
        private KeaTokenVO keaTokenVO;

        /**
         * If the reply had no keaTokenVO, a new empty instance is returned but not stored, so each
         * call gives a separate object and values set on it are not kept; when one is present, the
         * same stored instance is returned each time.
         */
        public KeaTokenVO getKeaTokenVO() {
            if (keaTokenVO == null) {
                return new KeaTokenVO();
            }
            return keaTokenVO;
        }
    }


    public class UserDetail extends MasterResponse {

        @SerializedName("id")
        public String id;

        @SerializedName("type")
        public String type;

        @SerializedName("className")
        public String className;

        @SerializedName("tenantId")
        public String tenantId;

        @SerializedName("userName")
        public String userName;

        @SerializedName("userStatus")
        public String userStatus;

        @SerializedName("title")
        public String title;

        @SerializedName("userAttribute")
        public UserAttribute userAttribute;

        @SerializedName("firstName")
        public String firstName;

        @SerializedName("tenantName")
        public String tenantName;

        @SerializedName("lastName")
        public String lastName;

        @SerializedName("gender")
        public String gender;

        @SerializedName("guid")
        public String guid;
    }


    public class UserAttribute extends MasterResponse{
        @SerializedName("deviceViewName")
        public String deviceViewName;
    }

    public class KeaTokenVO extends MasterResponse {
        /**
         * Returns an empty string for a null token without changing the field, so toString still
         * prints null for it.
         */
        public String getAccessToken() {
            if (accessToken == null) {
                return "";
            }
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        /**
         * Setter that returns this for chaining, e.g. vo.withAccessToken(a).withRefreshToken(r)
         * sets both tokens on one object.
         */
        public KeaTokenVO withAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * Unlike getAccessToken, this writes the empty string back into the field, so after one
         * call toString shows refreshToken as empty instead of null.
         */
        public String getRefreshToken() {
            if (refreshToken == null){
                refreshToken = "";
            }
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public KeaTokenVO withRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
            return this;
        }

        @SerializedName("accessToken")
        private String accessToken;
        @SerializedName("refreshToken")
        private String refreshToken;

        @Override
        public String toString() {
            // ToStringBuilder prints the class name and identity hash followed by both token
            // values in full.
            return new ToStringBuilder(this).append("accessToken", accessToken).append("refreshToken", refreshToken).toString();
        }
    }


}
