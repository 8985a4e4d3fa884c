/*
 * Gson model for a tenant configuration reply. Its object block (InnerObjects) holds tenant
 * identity, flags, API access details, a list of content-meta filters and a KeaTenantConfig, which
 * in turn holds an LrsDetails block. KeaTenantConfig and LrsDetails wrap their public fields in
 * getters, setters and chaining with-methods. A few of those getters return defaults instead of
 * null; getLrsDetails stores the default it creates, while getKeaTenantConfig does not. Both
 * toString methods print the raw fields through commons-lang ToStringBuilder.
 */
package com.telraria.magicbox.authentication.model;

import com.google.gson.annotations.SerializedName;
import com.telraria.magicbox.common.model.MasterResponse;

import java.util.ArrayList;

import org.apache.commons.lang.builder.ToStringBuilder;

public class TenantConfigurationResponse extends MasterResponse {

    @SerializedName("object")
    public InnerObjects innerObjects;

    /**
     * Fields are public as well as behind accessors, so code that reads a field directly sees null
     * where the getters would supply a default.
     */
    public class KeaTenantConfig {

        @SerializedName("appversion")
        public Integer appversion;

        @SerializedName("lrsDetails")
        public LrsDetails lrsDetails;

        @SerializedName("message")
        public String message;

        @SerializedName("status")
        public String status;

        @SerializedName("tenantId")
        public Integer tenantId;

        @SerializedName("tenantName")
        public String tenantName;

        @SerializedName("tenantUrl")
        public String tenantUrl;

        /**
         * Maps a missing appversion to 0. For example, a reply without the key gives 0 here, while
         * the field and toString still show null.
         */
        public Integer getAppversion() {
            return (appversion != null) ? appversion : 0;
        }

        public void setAppversion(Integer appversion) {
            this.appversion = appversion;
        }

        /**
         * On the first call with a null field, creates an empty LrsDetails and stores it, so later
         * calls, the field and toString all see that same instance. The new object belongs to the
         * same enclosing TenantConfigurationResponse.
         */
        public LrsDetails getLrsDetails() {
            return (lrsDetails == null) ? (lrsDetails = new LrsDetails()) : lrsDetails;
        }

        public void setLrsDetails(LrsDetails lrsDetails) {
            this.lrsDetails = lrsDetails;
        }

        /**
         * Returns "" for a null message. The status, tenant id, name and URL getters have no such
         * default and can return null.
         */
        public String getMessage() {
            return (message != null) ? message : "";
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public Integer getTenantId() {
            return tenantId;
        }

        public void setTenantId(Integer tenantId) {
            this.tenantId = tenantId;
        }

        /**
         * The with-methods set the field and return this so calls can be chained, e.g.
         * config.withTenantId(7).withTenantName(name).
         */
        public KeaTenantConfig withTenantId(Integer tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        public String getTenantName() {
            return tenantName;
        }

        public void setTenantName(String tenantName) {
            this.tenantName = tenantName;
        }

        public KeaTenantConfig withTenantName(String tenantName) {
            this.tenantName = tenantName;
            return this;
        }

        public String getTenantUrl() {
            return tenantUrl;
        }

        public void setTenantUrl(String tenantUrl) {
            this.tenantUrl = tenantUrl;
        }

        public KeaTenantConfig withTenantUrl(String tenantUrl) {
            this.tenantUrl = tenantUrl;
            return this;
        }

        /**
         * Reads fields directly, so absent values print as <null> rather than the getters'
         * defaults, and lrsDetails is rendered by its own toString.
         */
        @Override
        public String toString() {
            return new ToStringBuilder(this)
                    .append("appversion", appversion)
                    .append("lrsDetails", lrsDetails)
                    .append("message", message)
                    .append("status", status)
                    .append("tenantId", tenantId)
                    .append("tenantName", tenantName)
                    .append("tenantUrl", tenantUrl)
                    .toString();
        }
    }

    /**
     * Only getActivityId supplies a default (an empty string); every other getter returns the
     * field as parsed, null included.
     */
    public class LrsDetails {

        @SerializedName("activityId")
        public String activityId;
        @SerializedName("endpoint")
        public String endpoint;
        @SerializedName("password")
        public String password;
        @SerializedName("status")
        public String status;
        @SerializedName("user")
        public String user;
        @SerializedName("authToken")
        public String authToken;
        @SerializedName("headerInfo")
        public String headerInfo;
        @SerializedName("leapUrl")
        public String leapUrl;
        @SerializedName("lrsEndpoint")
        public String lrsEndpoint;

        public String getActivityId() {
            return (activityId == null) ? "" : activityId;
        }

        public void setActivityId(String activityId) {
            this.activityId = activityId;
        }

        /**
         * Like the other with-methods here, sets the field and returns this, so a block can be
         * built in one expression, e.g. details.withEndpoint(e).withStatus(s).
         */
        public LrsDetails withActivityId(String activityId) {
            this.activityId = activityId;
            return this;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        public LrsDetails withEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public LrsDetails withPassword(String password) {
            this.password = password;
            return this;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public LrsDetails withStatus(String status) {
            this.status = status;
            return this;
        }

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public LrsDetails withUser(String user) {
            this.user = user;
            return this;
        }

        public String getAuthToken() {
            return authToken;
        }

        public void setAuthToken(String authToken) {
            this.authToken = authToken;
        }

        public LrsDetails withAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public String getHeaderInfo() {
            return headerInfo;
        }

        public void setHeaderInfo(String headerInfo) {
            this.headerInfo = headerInfo;
        }

        public LrsDetails withHeaderInfo(String headerInfo) {
            this.headerInfo = headerInfo;
            return this;
        }

        public String getLeapUrl() {
            return leapUrl;
        }

        public void setLeapUrl(String leapUrl) {
            this.leapUrl = leapUrl;
        }

        public LrsDetails withLeapUrl(String leapUrl) {
            this.leapUrl = leapUrl;
            return this;
        }

        public String getLrsEndpoint() {
            return lrsEndpoint;
        }

        public void setLrsEndpoint(String lrsEndpoint) {
            this.lrsEndpoint = lrsEndpoint;
        }

        public LrsDetails withLrsEndpoint(String lrsEndpoint) {
            this.lrsEndpoint = lrsEndpoint;
            return this;
        }

        /**
         * Prints every field as stored, in declaration order, with <null> for absent values, so
         * getActivityId's empty-string default does not apply here.
         */
        @Override
        public String toString() {
            return new ToStringBuilder(this)
                    .append("activityId", activityId)
                    .append("endpoint", endpoint)
                    .append("password", password)
                    .append("status", status)
                    .append("user", user)
                    .append("authToken", authToken)
                    .append("headerInfo", headerInfo)
                    .append("leapUrl", leapUrl)
                    .append("lrsEndpoint", lrsEndpoint)
                    .toString();
        }
    }

    public class InnerObjects {

        @SerializedName("code")
        public int code;

        /**
         * message reads the JSON key diagMessage, not message.
         */
        @SerializedName("diagMessage")
        public String message;

        @SerializedName("tenantPrimaryDomain")
        public String tenantPrimaryDomain;

        /**
         * The key is spelled tenatName; the annotation value, not the field name, must match the
         * reply.
         */
        @SerializedName("tenatName")
        public String tenantName;

        @SerializedName("consumerKey")
        public String consumerKey;

        /**
         * Reads false when the key is absent, as does studentPortalV2Enabled.
         */
        @SerializedName("httpsEnabled")
        public boolean httpsEnabled;

        @SerializedName("appId")
        public String appId;

        @SerializedName("keaTenantConfig")
        public KeaTenantConfig keaTenantConfig;

        @SerializedName("nucleiDomain")
        public String nucleiDomain;

        @SerializedName("nucleiRealm")
        public String nucleiRealm;

        @SerializedName("nucleiPass")
        public String nucleiPassword;

        @SerializedName("nucleiBucketData")
        public String nucleiBucketData;

        @SerializedName("homeWorkS3Path")
        public String homeWorkS3Path;

        @SerializedName("studentPortalV2Enabled")
        public boolean studentPortalV2Enabled;

        /**
         * An instance built with new starts with an empty list.
         */
        @SerializedName("contentMetaFilterList")
        public ArrayList<ContentMetaFilterList> contentMetaFilterList = new ArrayList<>();

        @SerializedName("apiAccessToken")
        public String apiAccessToken;

        @SerializedName("apiHostName")
        public String apiHostName;

        /**
         * When the field is null, returns a fresh empty KeaTenantConfig on each call without
         * storing it, so values set on that default are lost and two calls give different objects.
         * Its getters then yield 0, "" and an empty LrsDetails.
         */
        public KeaTenantConfig getKeaTenantConfig() {
            return (keaTenantConfig != null) ? keaTenantConfig : new KeaTenantConfig();
        }
    }

    /**
     * Every flag and number here is a boxed type, so an absent key leaves null, and unboxing it,
     * as in if (f.enabled), throws NullPointerException.
     */
    public class ContentMetaFilterList {

        @SerializedName("adminFilterEnabled")
        public Boolean adminFilterEnabled;

        @SerializedName("displayName")
        public String displayName;

        @SerializedName("enabled")
        public Boolean enabled;

        @SerializedName("id")
        public Integer id;

        @SerializedName("libraryEnabled")
        public Boolean libraryEnabled;

        @SerializedName("name")
        public String name;

        @SerializedName("seq")
        public Integer seq;

        @SerializedName("storeFilterEnabled")
        public Boolean storeFilterEnabled;

        @SerializedName("storeTopEnabled")
        public Boolean storeTopEnabled;

        @SerializedName("studentLibraryFilterEnabled")
        public Boolean studentLibraryFilterEnabled;

    }


}
