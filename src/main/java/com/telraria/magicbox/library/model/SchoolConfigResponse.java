/*
 * Gson model of a school configuration reply: the root holds one nested Object, which carries a
 * code, a diagMessage and a NucleiVisibility block of two Boolean flags.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class SchoolConfigResponse extends MasterResponse {

    /**
     * Object here means the nested SchoolConfigResponse.Object class, which hides java.lang.Object
     * throughout this file, so the field is typed and Gson maps the object key onto it rather than
     * into a generic map.
     */
    @SerializedName("object")
    private Object object;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }


    public class NucleiVisibility {

        @SerializedName("initiateFlag")
        private Boolean initiateFlag;
        /**
         * Gson reads the key exactly as spelled in the annotation, and code reading the value goes
         * through getVisibilty.
         */
        @SerializedName("visibilty")
        private Boolean visibilty;


        public Boolean getInitiateFlag() {
            return initiateFlag;
        }

        public void setInitiateFlag(Boolean initiateFlag) {
            this.initiateFlag = initiateFlag;
        }

        public Boolean getVisibilty() {
            return visibilty;
        }

        public void setVisibilty(Boolean visibilty) {
            this.visibilty = visibilty;
        }

    }

    public class Object {

        /**
         * The key starts with a capital N, and Gson matches key names case-sensitively.
         */
        @SerializedName("NucleiVisibility")
        private NucleiVisibility nucleiVisibility;
        @SerializedName("code")
        private Integer code;
        @SerializedName("diagMessage")
        private String diagMessage;

        public Integer getCode() {
            return code;
        }

        public void setCode(Integer code) {
            this.code = code;
        }

        public String getDiagMessage() {
            return diagMessage;
        }

        public void setDiagMessage(String diagMessage) {
            this.diagMessage = diagMessage;
        }
        public NucleiVisibility getNucleiVisibility() {
            return nucleiVisibility;
        }

        public void setNucleiVisibility(NucleiVisibility nucleiVisibility) {
            this.nucleiVisibility = nucleiVisibility;
        }
    }

}
