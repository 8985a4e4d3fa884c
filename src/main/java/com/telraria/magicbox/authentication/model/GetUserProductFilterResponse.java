/*
 * Holds the parsed reply for a user's product filters. It carries a numeric code, a list of
 * category entries, each with the string values of its range, and a status block with a response
 * code and message, all bound to JSON keys by Gson annotations.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class GetUserProductFilterResponse  extends MasterResponse{

    @SerializedName("code")
    public int code;

    /**
     * Bound to the JSON key data, not to the field name, and left null when the reply omits that
     * key.
     */
    @SerializedName("data")
    public ArrayList<DataClass> dataClass;

    public class DataClass extends MasterResponse{

        @SerializedName("categoryid")
        public  String categoryid;

        @SerializedName("range")
        public ArrayList<String> range;
    }

    @SerializedName("response")
    public DataResponse response;

    public class DataResponse extends MasterResponse{

        @SerializedName("responseCode")
        public  int responseCode;

        @SerializedName("message")
        public  String message;
        @SerializedName("detailexists")
        public  String detailexists;
        @SerializedName("providerusername")
        public  String providerusername;
        @SerializedName("provideruserpassword")
        public  String provideruserpassword;

    }


}
