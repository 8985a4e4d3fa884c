/*
 * Plain Gson body carrying a token, an app id and a book id; unlike GetUserProviderInfoRequest, it
 * does not implement Serializable.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;

public class UpdateConcurrencyOnProductArchiveRequest {

    @SerializedName("token")
    public String token;
    @SerializedName("appId")
    public String appId;
    @SerializedName("bookID")
    public String bookID;

}
