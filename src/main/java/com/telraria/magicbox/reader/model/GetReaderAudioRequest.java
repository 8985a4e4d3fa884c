package com.telraria.magicbox.reader.model;

import com.google.gson.annotations.SerializedName;

/** * Model for donwload reader audio request */
public  class GetReaderAudioRequest {

    /** The product_id. */
    @SerializedName("product_id") public String product_id;

}
