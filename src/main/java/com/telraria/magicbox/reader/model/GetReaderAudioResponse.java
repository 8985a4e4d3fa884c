/*
 * Gson fills innerObjects from the response's "object" key. Inside it, code and the pageAudios
 * list of ContentAudioPageDataBean carry the result, and both the outer and the inner type inherit
 * MasterResponse's fields.
 */
package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.products.databeans.ContentAudioPageDataBean;

import java.util.ArrayList;

/** * Model for download reader audio response: the product's page and teacher recordings. */
public class GetReaderAudioResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    public class InnerObjects extends MasterResponse {

        @SerializedName("code")
        public int code;

        @SerializedName("pageAudios")
        public ArrayList<ContentAudioPageDataBean> pageAudios;
    }
}
