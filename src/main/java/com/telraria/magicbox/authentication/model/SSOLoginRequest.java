/*
 * Gson model for an SSO login payload: an object wrapper holding tenant, key and credentials, plus
 * a CampionSO block with an access token and a deep-linking flag. When built with new, both nested
 * levels already exist, so callers can set object.campionSO.accessToken directly.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

public class SSOLoginRequest {
    
    @SerializedName("object")
    public InnerObjects object = new InnerObjects();
    
    public class CampionSO {
    	
        @SerializedName("accessToken")
        public String accessToken;
        
        @SerializedName("isDeepLinking")
        public boolean isDeepLinking;
    	
    }
    
    public class InnerObjects {
        
        @SerializedName("tenant")
        public String tenant;
        
        @SerializedName("key")
        public String key;
        
        @SerializedName("userName")
        public String userName;
        
        @SerializedName("password")
        public String password;
        
        @SerializedName("campionSO")
        public CampionSO campionSO = new CampionSO();
        
    }
}
