// Stand-in for the school's web server: library filters and the user's saved choice (services 11, 44, 54, 55 and the non-DRM save).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class FilterEndpoints {

    private FilterEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/services/common/getFiltersUsingToken.json", FilterEndpoints::filters);
        s.onPrefix("/services/product/v1.0/es/getUserProductFilter/", FilterEndpoints::savedFilter);
        s.on("/services/product/v1.0/es/addUpdateUserProductFilter", FilterEndpoints::saveFilter);
        s.on("/api/persistentfilter/managelibraryfilterDevice.json", FilterEndpoints::savedFilter);
        s.on("/api/persistentfilter/addUpdatemanagelibraryfilterDevice.json", FilterEndpoints::saveFilter);
    }

    /** Service 11: the filter categories of the user's school. */
    static Req.Reply filters(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.json(Json.obj("userAccSrvRes", Json.obj("code", 3002, "diagMessage", "Token is not valid")));
        return Req.json(Json.obj("userAccSrvRes", Json.obj("code", 200, "diagMessage", "OK",
                "notificationcount", NotificationEndpoints.unread(r.store, Json.str(u, "userName")),
                "contentStoreStatus", false, "cartMessageHidden", false, "showAccountProfile", true, "footerUrlEnabled", false,
                "coppaEnabled", false, "contentFilter", r.tenantOf(u).get("contentFilter"))));
    }

    /** Service 44 (user token in the path, tenant API token in the query) and service 54 (token in the query). */
    static Req.Reply savedFilter(Req r) {
        JsonObject u = r.path.startsWith("/api/") ? r.user()
                : r.store.userByToken(r.path.substring(r.path.lastIndexOf('/') + 1));
        if (u == null || (!r.path.startsWith("/api/") && r.store.tenantByApiToken(r.q("token")) == null)) {
            return Req.json(Json.obj("code", 3002, "data", new JsonArray(), "response", Json.obj("responseCode", 3002, "message", "Token is not valid")));
        }
        JsonArray saved = r.store.savedFilters.get(Json.str(u, "userName"));
        return Req.json(Json.obj("code", 200, "data", saved.deepCopy(), "response", Json.obj("responseCode", 200, "message", "OK")));
    }

    /** The non-DRM save ({userToken, userFilters}, tenant API token in the query) and service 55 ({userFilters}, user token). */
    static Req.Reply saveFilter(Req r) {
        JsonObject body = r.jsonObject();
        JsonObject u = r.path.startsWith("/api/") ? r.user() : r.store.userByToken(Json.str(body, "userToken"));
        if (u == null || (!r.path.startsWith("/api/") && r.store.tenantByApiToken(r.q("token")) == null)) {
            return Req.json(Json.obj("response", Json.obj("responseCode", 3002, "message", "Token is not valid")));
        }
        JsonArray clean = new JsonArray();
        for (JsonElement e : CatalogueEndpoints.userFilters(body.get("userFilters"))) {
            JsonObject f = e.getAsJsonObject();
            clean.add(Json.obj("categoryid", Json.str(f, "categoryid"), "range", Json.strings(f, "range")));
        }
        r.store.savedFilters.put(Json.str(u, "userName"), clean);
        return Req.json(Json.obj("response", Json.obj("responseCode", 200, "message", clean.size() + " filter categories saved")));
    }
}
