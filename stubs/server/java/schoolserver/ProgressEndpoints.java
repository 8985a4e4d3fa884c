// Stand-in for the school's web server: time tracking (TinCan, service 19) and the reading analytics built from it and the annotations (15, 16).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ProgressEndpoints {

    static final String TIME_SPENT = "http://www.telraria.com/mAnalytics/timeSpent";

    private ProgressEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/services/secure/tincanreceiver/insertstatement.json", ProgressEndpoints::statement);
        s.onPrefix("/services/analytic/v1.0/book-completion/user/", ProgressEndpoints::bookCompletion);
        s.onPrefix("/services/analytic/v1.0/annotation/user/", ProgressEndpoints::annotationCounts);
    }

    /** Service 19: stores a statement once; the same statement id again gives 1305 (already stored). */
    static Req.Reply statement(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonObject s = r.jsonObject();
        String id = Json.str(s, "id");
        if (id.isEmpty() || !s.has("verb")) return Req.json(Json.obj("object", Json.obj("id", id, "code", 500, "diagMessage", "Not a statement")));
        synchronized (r.store) {
            List<JsonObject> mine = r.store.statements.computeIfAbsent(Json.str(u, "userName"), k -> new ArrayList<>());
            for (JsonObject old : mine) {
                if (Json.str(old, "id").equals(id)) return Req.json(Json.obj("object", Json.obj("id", id, "code", 1305, "diagMessage", "Already stored")));
            }
            mine.add(s);
        }
        return Req.json(Json.obj("object", Json.obj("id", id, "code", 200, "diagMessage", "Stored")));
    }

    /** Seconds of the statements about a product itself (its attempts), as the app reports them. */
    static long secondsSpent(Store store, String user, String productId) {
        long total = 0;
        synchronized (store) {
            for (JsonObject s : store.statements.getOrDefault(user, new ArrayList<>())) {
                JsonObject object = Json.objOrEmpty(s, "object");
                if (!Json.str(object, "id").equals(productId)) continue;
                String spent = Json.str(Json.objOrEmpty(Json.objOrEmpty(object, "definition"), "extensions"), TIME_SPENT);
                try {
                    total += spent.isEmpty() ? 0 : (long) Double.parseDouble(spent);
                } catch (NumberFormatException ignored) {
                    // not a number of seconds
                }
            }
        }
        return total;
    }

    private static JsonObject reader(Req r) {
        JsonObject u = r.user();
        String pathUser = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".json", "");
        return u != null && Json.str(u, "userName").equalsIgnoreCase(pathUser) ? u : null;
    }

    /** Service 15: time spent and how far into the book the user's last-page mark is. */
    static Req.Reply bookCompletion(Req r) {
        JsonObject u = reader(r);
        if (u == null) return Req.json(Json.obj("status", Json.obj("code", 3002, "message", "Token is not valid")));
        String user = Json.str(u, "userName");
        JsonObject p = r.store.products.get(r.q("productId"));
        if (p == null) return Req.json(Json.obj("status", Json.obj("code", 404, "message", "No such product")));
        int pages = Json.integer(p, "totalContent");
        int lastPage = 0;
        synchronized (r.store) {
            for (JsonObject a : r.store.annotationsOf(user, r.q("productId")).values()) {
                if (Json.integer(a, "type_id") == 8) lastPage = Math.max(lastPage, Json.integer(a, "object_id"));
            }
        }
        double percent = pages == 0 ? 0 : Math.min(100.0, 100.0 * lastPage / pages);
        JsonArray info = new JsonArray();
        info.add(Json.obj("productid", r.q("productId"), "title", Json.str(p, "title"), "totalpages", pages,
                "timespentonpages", secondsSpent(r.store, user, r.q("productId")), "percentcompletion", percent));
        return Req.json(Json.obj("status", Json.obj("code", 200, "message", "OK"),
                "data", Json.obj("name", Json.str(u, "firstName") + " " + Json.str(u, "lastName"), "userName", user, "productInfo", info)));
    }

    /** Service 16: the user's synced annotations of a product, counted by kind. */
    static Req.Reply annotationCounts(Req r) {
        JsonObject u = reader(r);
        if (u == null) return Req.json(Json.obj("status", Json.obj("code", 3002, "message", "Token is not valid")));
        JsonObject p = r.store.products.get(r.q("productId"));
        if (p == null) return Req.json(Json.obj("status", Json.obj("code", 404, "message", "No such product")));
        int[] count = new int[19];
        synchronized (r.store) {
            for (JsonObject a : r.store.annotationsOf(Json.str(u, "userName"), r.q("productId")).values()) {
                int type = Json.integer(a, "type_id");
                if (type >= 0 && type < count.length) count[type]++;
            }
        }
        JsonArray data = new JsonArray();
        data.add(Json.obj("name", Json.str(u, "firstName") + " " + Json.str(u, "lastName"), "username", Json.str(u, "userName"),
                "productInfo", Json.obj("productid", Json.integer(p, "productId"), "title", Json.str(p, "title"),
                        "bookmarkcount", count[1], "reflowablebookmarkcount", count[18], "highlightcount", count[2],
                        "stickynotecount", count[3], "tabnotecount", count[12], "drawingtoolcount", count[15])));
        return Req.json(Json.obj("status", Json.obj("code", 200, "message", "OK"), "data", data));
    }
}
