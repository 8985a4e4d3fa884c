package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

/**
 * The filters a user saved on a DRM tenant: the same entries as GetUserProductFilterResponse.
 */
public class GetDRMPersistenceFilterResponse extends MasterResponse {

    @SerializedName("data")
    private ArrayList<GetUserProductFilterResponse.DataClass> filtersData;

    public ArrayList<GetUserProductFilterResponse.DataClass> getFiltersData() {
        return filtersData;
    }
}
