/*
 * Gson target for a list of modules under the "module" key, each with a name, path, version and
 * structure, all kept as strings.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

public class CollaborationReleaseResponse extends MasterResponse {

    @SerializedName("module")
    public ArrayList<InnerObjects> module = new ArrayList<>();

    public class InnerObjects extends MasterResponse {

        @SerializedName("name")
        public String name;

        @SerializedName("path")
        public String path;

        @SerializedName("version")
        public String version;

        @SerializedName("structure")
        public String structure;
    }
}
