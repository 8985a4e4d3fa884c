// Stand-in for the school's web server: tenant, module, reader and school configuration (services 2, 3, 25, 33, 34, 37, 38, 60).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

final class ConfigEndpoints {

    private static final List<String> USER_TYPES = List.of("LEARNER", "TEACHER", "IND_LEARNER", "IND_TEACHER", "SCHOOL_ADMIN");

    private ConfigEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/services/configuration/getDeviceConfigInfo.json", ConfigEndpoints::tenantConfiguration);
        s.on("/services/configuration/getDeviceConfigAppInfo.json", ConfigEndpoints::moduleConfiguration);
        s.on("/services/secure/configuration/reader.json", ConfigEndpoints::readerConfiguration);
        s.on("/services/configuration/getSchoolConfig.json", ConfigEndpoints::schoolConfiguration);
        s.on("/api/admin/scrom/getLRSDetails.json", ConfigEndpoints::scormLaunchData);
        s.on("/services/common/getMacDesktopURLUsingToken.json", ConfigEndpoints::externalLinks);
        s.on("/services/getMobyReadDetails.json", ConfigEndpoints::mobyRead);
        s.on("/mobyread/launch.htm", ConfigEndpoints::mobyReadPage);
    }

    /** The address the app reaches a tenant at: host:port, plus "/companyName" for all but the default tenant. */
    static String domain(Req r, JsonObject tenant) {
        String host = r.headers.getOrDefault("host", r.host);
        return Json.bool(tenant, "default") ? host : host + "/" + Json.str(tenant, "companyName");
    }

    /** Service 34 (by company name) and service 2 (by app id). */
    static Req.Reply tenantConfiguration(Req r) {
        JsonObject t;
        if (r.query.containsKey("companyName")) {
            String name = r.q("companyName").replaceFirst("^https?://", "").replaceAll("/+$", "");
            String host = r.headers.getOrDefault("host", "");
            if (name.equalsIgnoreCase(host)) {
                t = r.prefixTenant != null ? r.prefixTenant : r.store.defaultTenant();
            } else {
                if (name.toLowerCase().startsWith(host.toLowerCase() + "/")) name = name.substring(host.length() + 1);
                t = null;
                for (JsonObject x : r.store.tenants) if (Json.str(x, "companyName").equalsIgnoreCase(name)) t = x;
            }
            if (t == null) {
                return Req.json(Json.obj("object", Json.obj("code", 3505,
                        "diagMessage", "No school was found with the company name \"" + r.q("companyName") + "\".")));
            }
        } else {
            t = r.store.tenantByAppId(r.q("appId"));
            if (t == null) {
                return Req.json(Json.obj("object", Json.obj("code", 3505, "diagMessage", "Unknown application id " + r.q("appId"))));
            }
        }
        String domain = domain(r, t);
        JsonObject lrs = Json.objOrEmpty(t, "lrs");
        JsonObject lrsDetails = Json.obj("activityId", Json.str(lrs, "activityId"), "endpoint", "http://" + domain + "/lrs",
                "password", Json.str(lrs, "password"), "status", Json.str(lrs, "status"), "user", Json.str(lrs, "user"),
                "authToken", "", "headerInfo", "", "leapUrl", "", "lrsEndpoint", "http://" + domain + "/lrs");
        JsonObject kea = Json.obj("appversion", 1, "message", "OK", "status", "ACTIVE", "tenantId", Json.integer(t, "keaTenantId"),
                "tenantName", Json.str(t, "tenantName"), "tenantUrl", "http://" + domain + "/kea", "lrsDetails", lrsDetails);
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "OK", "tenantPrimaryDomain", domain,
                "tenatName", Json.str(t, "tenantName"), "consumerKey", Json.str(t, "consumerKey"), "httpsEnabled", false,
                "appId", Json.str(t, "appId"), "apiAccessToken", Json.str(t, "apiAccessToken"), "apiHostName", domain,
                "homeWorkS3Path", "http://" + domain + "/homework/", "nucleiDomain", "http://" + domain,
                "nucleiRealm", Json.str(t, "nucleiRealm"), "nucleiPass", Json.str(t, "nucleiPass"),
                "nucleiBucketData", "nuclei-" + Json.str(t, "tenantName"), "studentPortalV2Enabled", false,
                "keaTenantConfig", kea, "contentMetaFilterList", t.get("metaFilters"))));
    }

    /** Service 3: the tenant's module switches as the JSON text the app parses again. */
    static Req.Reply moduleConfiguration(Req r) {
        JsonObject t = r.store.tenantByAppId(r.q("appId"));
        if (t == null) return Req.json(Json.obj("object", Json.obj("code", 3505, "diagMessage", "Unknown application id")));
        JsonObject app = new JsonObject();
        for (Map.Entry<String, JsonElement> e : Json.objOrEmpty(t, "settings").entrySet()) {
            app.add(e.getKey(), Json.obj("visibilty", String.valueOf(e.getValue().getAsBoolean()), "userType", USER_TYPES));
        }
        String config = Json.obj("AppSettings", Json.obj("APP_OBJECT", app)).toString();
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "OK", "configDeviceJson", config,
                "showExpiryNotification", "true", "httpsEnabled", "false")));
    }

    /** Service 25: reader features of the user's tenant, keyed by tenant name, as JSON text. */
    static Req.Reply readerConfiguration(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.json(Json.obj("object", Json.obj("code", 3002, "diagMessage", "Token is not valid")));
        JsonObject t = r.tenantOf(u);
        JsonObject features = new JsonObject();
        for (String f : Json.strings(t, "readerFeatures")) features.add(f, Json.obj("enabled", true));
        JsonArray config = new JsonArray();
        config.add(Json.obj(Json.str(t, "tenantName"), features));
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "OK", "configReaderJson", config.toString())));
    }

    /** Service 33: whether collaboration (nuclei) is on for the user's school. */
    static Req.Reply schoolConfiguration(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.json(Json.obj("object", Json.obj("code", 3002, "diagMessage", "Token is not valid")));
        boolean on = Json.bool(Json.objOrEmpty(r.tenantOf(u), "settings"), "NucleiVisibility");
        boolean teacher = Json.str(u, "type").contains("TEACHER");
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "OK",
                "NucleiVisibility", Json.obj("visibilty", on, "initiateFlag", on && teacher))));
    }

    /** Service 37: the learning record store the SCORM player reports to. */
    static Req.Reply scormLaunchData(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.json(Json.obj("object", Json.obj("code", 3002, "diagMessage", "Token is not valid")));
        JsonObject t = r.tenantOf(u);
        JsonObject lrs = Json.objOrEmpty(t, "lrs");
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "OK", "endpoint", "http://" + domain(r, t) + "/lrs",
                "user", Json.str(lrs, "user"), "password", Json.str(lrs, "password"), "activityId", Json.str(lrs, "activityId"),
                "actor", Json.obj("name", Json.str(u, "firstName") + " " + Json.str(u, "lastName"),
                        "account", Json.obj("name", Json.str(u, "userName"), "homePage", "http://" + domain(r, t))))));
    }

    /** Service 38: the tenant's menu links for the user's type. */
    static Req.Reply externalLinks(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonArray links = new JsonArray();
        for (JsonElement e : r.tenantOf(u).getAsJsonArray("externalLinks")) {
            JsonObject l = e.getAsJsonObject();
            if (Json.strings(l, "userTypes").contains(Json.str(u, "type"))) {
                links.add(Json.obj("menuName", Json.str(l, "menuName"), "menuLink", Json.str(l, "menuLink")));
            }
        }
        return Req.json(Json.obj("userTypeUrlLinkSrvRes", Json.obj("code", 200, "diagMessage", "OK", "menuNameAndUrl", links)));
    }

    /** Service 60. */
    static Req.Reply mobyRead(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.json(Json.obj("mobyRead", Json.obj("code", 3002, "mobyReadEnabled", false)));
        JsonObject t = r.tenantOf(u);
        boolean on = Json.bool(Json.objOrEmpty(t, "settings"), "MobyReadVisibility");
        return Req.json(Json.obj("mobyRead", Json.obj("code", on ? 200 : 2019, "mobyReadEnabled", on,
                "mobyReadLaunchURL", on ? "http://" + domain(r, t) + Json.str(t, "mobyReadUrl") + "?token=" + r.q("token") : "")));
    }

    static Req.Reply mobyReadPage(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.html(401, "MobyRead", "<p>Your session has ended. Please sign in again.</p>");
        return Req.html(200, "MobyRead", "<h1>MobyRead</h1><p>Reading practice for " + Req.esc(Json.str(u, "firstName")) + ".</p>");
    }
}
