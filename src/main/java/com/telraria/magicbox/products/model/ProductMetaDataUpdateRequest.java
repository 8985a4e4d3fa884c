/*
 * Carries the product id that ProductMetaDataUpdateService puts in its catalogue query.
 */
package com.telraria.magicbox.products.model;

import com.google.gson.annotations.SerializedName;

public class ProductMetaDataUpdateRequest {
    @SerializedName("productId")
    public String productId;
}
