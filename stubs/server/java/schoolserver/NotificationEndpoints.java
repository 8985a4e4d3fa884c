// Stand-in for the school's web server: notifications, their count and read state (services 7, 17, 18, 36).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;

final class NotificationEndpoints {

    private static final long DAY = 24L * 3600 * 1000;

    private NotificationEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/services/secure/notification/getusernotifications.json", NotificationEndpoints::list);
        s.on("/services/secure/notification/getNotificationCountDetails.json", NotificationEndpoints::count);
        s.on("/services/secure/notification/readunreadnotification", NotificationEndpoints::markOne);
        s.on("/services/secure/notification/readAllUnreadNotifications.json", NotificationEndpoints::markAll);
    }

    static List<JsonObject> of(Store store, String user) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonObject n : store.notifications) if (Json.str(n, "userName").equals(user)) out.add(n);
        }
        out.sort(Comparator.comparingInt((JsonObject n) -> Json.integer(n, "daysAgo")).thenComparing(n -> -Json.integer(n, "notificationId")));
        return out;
    }

    static int unread(Store store, String user) {
        int n = 0;
        Set<Integer> read = store.readNotifications.get(user);
        for (JsonObject x : of(store, user)) if (!read.contains(Json.integer(x, "notificationId"))) n++;
        return n;
    }

    /** Service 7: a page of the user's notifications, newest first ("start" is the page, from 1). */
    static Req.Reply list(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        String user = Json.str(u, "userName");
        List<JsonObject> all = of(r.store, user);
        if (all.isEmpty()) return Req.json(Json.obj("object", Json.obj("code", 2019, "diagMessage", "No notifications", "notifications", new JsonArray())));
        int length = Math.max(1, r.q("pageLength").isEmpty() ? 15 : Integer.parseInt(r.q("pageLength")));
        int start = Math.max(1, r.q("start").isEmpty() ? 1 : Integer.parseInt(r.q("start")));
        SimpleDateFormat when = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Set<Integer> read = r.store.readNotifications.get(user);
        String base = "http://" + ConfigEndpoints.domain(r, r.tenantOf(u));
        JsonArray page = new JsonArray();
        for (int i = (start - 1) * length; i < all.size() && i < start * length; i++) {
            JsonObject n = all.get(i);
            int id = Json.integer(n, "notificationId");
            String category = Json.str(n, "category");
            int entityId = Json.integer(n, "entityId");
            boolean product = r.store.products.containsKey(String.valueOf(entityId));
            JsonObject detail = Json.obj("id", n.has("entityDetailId") ? Json.integer(n, "entityDetailId") : entityId, "entityId", entityId,
                    "entityType", Json.str(n, "entityType"), "entityTitle", Json.str(n, "entityTitle"), "entityAuthor", Json.str(n, "creator"),
                    "entityDescription", Json.str(n, "message"), "description", Json.str(n, "message"),
                    "imgURL", product ? base + "/content/thumbnail/" + entityId + ".png" : "", "object_id", 0,
                    "title", Json.str(n, "entityTitle"), "assignmentContentType", Json.str(n, "assignmentContentType"));
            page.add(Json.obj("title", category, "createdOn", when.format(new Date(System.currentTimeMillis() - Json.integer(n, "daysAgo") * DAY)),
                    "notificationId", id, "isread", read.contains(id), "message", Json.str(n, "message"), "learnerUserName", user,
                    "notificationCategory", category, "notificationType", "INFO", "creatorUserName", Json.str(n, "creator"),
                    "entityAction", Json.obj("actionName", "OPEN", "actionURL", ""), "notificationGroup", category,
                    "description", Json.str(n, "message"), "entityDetail", detail));
        }
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "OK", "maxPageIndex", (all.size() + length - 1) / length,
                "readUnreadCount", unread(r.store, user), "notifications", page)));
    }

    static JsonObject counts(Store store, JsonObject u) {
        String user = Json.str(u, "userName");
        int assignments = 0;
        int assessments = 0;
        for (JsonObject a : store.assignments) {
            if (!Json.strings(a, "learners").contains(user) || store.responses.containsKey(user + "|" + Json.str(a, "id"))) continue;
            if ("ASSESSMENT".equals(Json.str(a, "kind"))) assessments++;
            else assignments++;
        }
        return Json.obj("notificationcount", unread(store, user), "maxProductCount", Json.integer(store.tenant(Json.str(u, "tenant")), "maxProductCount"),
                "manageDevice", false, "managementConsole", Json.str(u, "type").contains("TEACHER"),
                "pendingAssessmentCount", assessments, "pendingAssignmentCount", assignments, "code", 200);
    }

    /** Service 17. */
    static Req.Reply count(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        return Req.json(Json.obj("object", counts(r.store, u)));
    }

    /** Service 18: {"object":{userName, notificationId, isRead}}. */
    static Req.Reply markOne(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonObject o = Json.objOrEmpty(r.jsonObject(), "object");
        int id = Json.integer(o, "notificationId");
        Set<Integer> read = r.store.readNotifications.get(Json.str(u, "userName"));
        boolean known = false;
        for (JsonObject n : of(r.store, Json.str(u, "userName"))) known |= Json.integer(n, "notificationId") == id;
        if (!known) return Req.json(Json.obj("object", Json.obj("code", 2019, "diagMessage", "No such notification: " + id)));
        if (!o.has("isRead") || Json.bool(o, "isRead")) read.add(id);
        else read.remove(id);
        JsonObject reply = counts(r.store, u);
        reply.addProperty("isRead", read.contains(id));
        return Req.json(Json.obj("object", reply));
    }

    /** Service 36: marks every notification of the user read. */
    static Req.Reply markAll(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        String user = Json.str(u, "userName");
        for (JsonObject n : of(r.store, user)) r.store.readNotifications.get(user).add(Json.integer(n, "notificationId"));
        return Req.json(Json.obj("object", counts(r.store, u)));
    }
}
