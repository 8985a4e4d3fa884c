/*
 * Gson request model carrying one user name, written to JSON under the key userName.
 */
package com.telraria.magicbox.home.model;

import com.google.gson.annotations.SerializedName;

public class UploadProfilePictureRequest  {

    @SerializedName("userName")
    public String userName;


}
