/*
 * Gson model for a user-validation reply holding a numeric Code, separate redirectUri and
 * redirectUrl keys, an error description and a success flag that reads false when absent.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class SSOValidateUserResponse extends MasterResponse {

    @SerializedName("Code")
    public int Code;

    @SerializedName("redirectUri")
    public String redirectUri;

    @SerializedName("redirectUrl")
    public String redirectUrl;

    @SerializedName("errorDescription")
    public String errorDescription;

    @SerializedName("success")
    public boolean success;
}
