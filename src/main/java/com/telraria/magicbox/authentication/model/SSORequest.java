/*
 * Gson model carrying a single username under the JSON key username.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;

public class SSORequest {

    @SerializedName("username")
    public String username;

}
