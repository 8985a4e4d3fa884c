// Stand-in for the school's web server: the user's favourites (service 39 and the favourite sync of FavoriteTimeTask).
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class FavouriteEndpoints {

    private FavouriteEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/services/secure/favouriteProduct/add-update-favourite-product", FavouriteEndpoints::update);
        s.on("/services/secure/favouriteProduct/delete-favourite-product", FavouriteEndpoints::update);
    }

    /**
     * Applies {"object":{"userProductActivities":[{productId, action:"FAVORITE", actionValue, activityDate}]}}:
     * actionValue true adds the product, false removes it (the delete URL always removes).
     */
    static Req.Reply update(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonObject t = r.tenantOf(u);
        boolean delete = r.path.contains("delete-");
        JsonObject o = Json.objOrEmpty(r.jsonObject(), "object");
        int applied = 0;
        synchronized (r.store) {
            Map<String, Long> fav = r.store.favourites.get(Json.str(u, "userName"));
            if (o.has("userProductActivities")) {
                for (JsonElement e : o.getAsJsonArray("userProductActivities")) {
                    JsonObject a = e.getAsJsonObject();
                    String id = Json.str(a, "productId");
                    if (!Json.str(a, "action").toUpperCase().startsWith("FAVO") || !r.store.inCatalogue(t, id)) continue;
                    if (Json.bool(a, "actionValue") && !delete) {
                        long when;
                        try {
                            when = Long.parseLong(Json.str(a, "activityDate"));
                        } catch (NumberFormatException ex) {
                            when = System.currentTimeMillis();
                        }
                        fav.put(id, when);
                    } else {
                        fav.remove(id);
                    }
                    applied++;
                }
            }
        }
        return Req.json(Json.obj("userTypeUrlLinkSrvRes", Json.obj("code", 200, "diagMessage", applied + " favourite changes saved")));
    }
}
