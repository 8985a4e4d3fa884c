/*
 * Gson model of the reply to an access-code redemption, with private fields behind getter and
 * setter pairs. Only the nested Response is typed. Every other top-level field is declared as
 * java.lang.Object, so Gson fills it with whatever JSON shape arrives: a String, a Double for any
 * number, a Boolean, a List or a Map. Callers must check the runtime type before casting.
 */
package com.telraria.magicbox.library.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

public class RedeemAccessCodeResponse  extends MasterResponse {

    @SerializedName("accessCodes")
    @Expose
    private Object accessCodes;
    /**
     * Because the type is Object, a JSON number such as 3 arrives as the Double 3.0, not an
     * Integer, and casting it to Integer throws ClassCastException.
     */
    @SerializedName("noOfTitles")
    @Expose
    private Object noOfTitles;
    @SerializedName("purchaseOrderType")
    @Expose
    private Object purchaseOrderType;
    @SerializedName("licenseType")
    @Expose
    private Object licenseType;
    @SerializedName("productTitles")
    @Expose
    private Object productTitles;
    @SerializedName("productConcurrency")
    @Expose
    private Object productConcurrency;
    /**
     * The one typed part of the reply; it holds the message text and the responseCode.
     */
    @SerializedName("response")
    @Expose
    private Response response;
    @SerializedName("schoolId")
    @Expose
    private Object schoolId;
    @SerializedName("purchaseOrderNo")
    @Expose
    private Object purchaseOrderNo;

    public Object getPurchaseOrderNo() {
        return purchaseOrderNo;
    }

    public void setPurchaseOrderNo(Object purchaseOrderNo) {
        this.purchaseOrderNo = purchaseOrderNo;
    }

    public Object getAccessCodes() {
        return accessCodes;
    }

    public void setAccessCodes(Object accessCodes) {
        this.accessCodes = accessCodes;
    }

    public Object getNoOfTitles() {
        return noOfTitles;
    }

    public void setNoOfTitles(Object noOfTitles) {
        this.noOfTitles = noOfTitles;
    }

    public Object getPurchaseOrderType() {
        return purchaseOrderType;
    }

    public void setPurchaseOrderType(Object purchaseOrderType) {
        this.purchaseOrderType = purchaseOrderType;
    }

    public Object getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Object licenseType) {
        this.licenseType = licenseType;
    }

    public Object getProductTitles() {
        return productTitles;
    }

    public void setProductTitles(Object productTitles) {
        this.productTitles = productTitles;
    }

    public Object getProductConcurrency() {
        return productConcurrency;
    }

    public void setProductConcurrency(Object productConcurrency) {
        this.productConcurrency = productConcurrency;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public Object getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Object schoolId) {
        this.schoolId = schoolId;
    }


    /**
     * Status block of the redemption: a message, a numeric responseCode, and untyped detailexists
     * and provider credential fields whose JSON shapes are not fixed here.
     */
    public class Response {

        @SerializedName("message")
        @Expose
        private String message;
        /**
         * Untyped, so a JSON true arrives as a Boolean but a JSON "true" arrives as a String;
         * check with instanceof before use.
         */
        @SerializedName("detailexists")
        @Expose
        private Object detailexists;
        @SerializedName("providerusername")
        @Expose
        private Object providerusername;
        @SerializedName("provideruserpassword")
        @Expose
        private Object provideruserpassword;
        /**
         * An Integer rather than an int, so getResponseCode returns null when the key is absent,
         * and comparing the result with == against an int then throws NullPointerException.
         */
        @SerializedName("responseCode")
        @Expose
        private Integer responseCode;

        public Integer getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(Integer responseCode) {
            this.responseCode = responseCode;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public Object getDetailexists() {
            return detailexists;
        }

        public void setDetailexists(Object detailexists) {
            this.detailexists = detailexists;
        }

        public Object getProviderusername() {
            return providerusername;
        }

        public void setProviderusername(Object providerusername) {
            this.providerusername = providerusername;
        }

        public Object getProvideruserpassword() {
            return provideruserpassword;
        }

        public void setProvideruserpassword(Object provideruserpassword) {
            this.provideruserpassword = provideruserpassword;
        }

    }

}
