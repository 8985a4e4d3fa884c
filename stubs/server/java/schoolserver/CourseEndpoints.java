// Stand-in for the school's web server: the course service under /kea (course contents 56, artefact downloads, LRS details 59).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class CourseEndpoints {

    private static final long DAY = 24L * 3600 * 1000;

    private CourseEndpoints() {
    }

    static void register(SchoolServer s) {
        s.onPrefix("/kea/v1/course/users/courses/", CourseEndpoints::course);
        s.onPrefix("/kea/v1/course/courseartficates/", CourseEndpoints::artefact);
        s.on("/kea/v1/course/lrsdetails", CourseEndpoints::lrsDetails);
    }

    /** The user of "Authorization: Bearer <course token>" (or access_token=), given at sign-in as keaTokenVO.accessToken. */
    private static JsonObject keaUser(Req r) {
        String auth = r.headers.getOrDefault("authorization", "");
        String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : r.q("access_token");
        String name = r.store.keaSessions.get(token);
        JsonObject u = name == null ? null : r.store.user(name);
        String tenantHeader = r.headers.getOrDefault("x-tenant-id", "");
        if (u != null && !tenantHeader.isEmpty() && !tenantHeader.equals(Json.str(r.tenantOf(u), "keaTenantId"))) return null;
        return u;
    }

    private static Req.Reply invalid() {
        return Req.json(401, Json.obj("error", "401", "error_description", "invalid_token"));
    }

    /** Service 56: a course the user has in their library, with its table of contents. */
    static Req.Reply course(Req r) throws Exception {
        JsonObject u = keaUser(r);
        if (u == null) return invalid();
        String courseId = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject c = null;
        for (JsonObject x : r.store.courses) if (Json.str(x, "courseId").equals(courseId)) c = x;
        boolean owned = false;
        for (String id : r.store.libraryIds(Json.str(u, "userName"))) owned |= courseId.equals(Json.str(r.store.products.get(id), "courseId"));
        if (c == null || !owned) return Req.json(Json.obj("error", "3508", "error_description", "Course " + courseId + " was not found for this user."));
        JsonObject t = r.tenantOf(u);
        JsonArray tocs = new JsonArray();
        int[] leaves = {0};
        int order = 1;
        for (JsonElement n : c.getAsJsonArray("tocs")) tocs.add(toc(r, t, n.getAsJsonObject(), order++, leaves));
        long now = System.currentTimeMillis();
        JsonObject course = Json.obj("_id", courseId, "title", Json.str(c, "title"), "displayTitle", Json.str(c, "displayTitle"),
                "body", Json.str(c, "body"), "type", "COURSE", "status", "PUBLISHED", "isShared", false, "hasPreview", false,
                "version", 1, "tenantId", Json.integer(t, "keaTenantId"), "createdBy", "", "updatedBy", "", "createdAt", now - 30 * DAY,
                "updatedAt", now - DAY, "likeDisLikestatus", "", "assetCourse", new JsonArray(), "courseTocs", tocs);
        return Req.json(Json.obj("userCourseRender", Json.obj("_id", courseId + "-" + Json.str(u, "id"), "userId", Json.str(u, "id"),
                "numberOfToc", leaves[0], "startDate", now - 7 * DAY, "endDate", now + 90 * DAY, "course", course)));
    }

    private static JsonObject toc(Req r, JsonObject t, JsonObject n, int order, int[] leaves) throws Exception {
        JsonArray children = new JsonArray();
        int childOrder = 1;
        if (n.has("tocs")) for (JsonElement c : n.getAsJsonArray("tocs")) children.add(toc(r, t, c.getAsJsonObject(), childOrder++, leaves));
        JsonArray assets = new JsonArray();
        if (n.has("asset")) assets.add(asset(r, t, n));
        if (!n.has("tocs")) leaves[0]++;
        String type = Json.str(n, "type");
        return Json.obj("_id", Json.str(n, "_id"), "title", Json.str(n, "title"), "displayTitle", Json.str(n, "title"), "type", type,
                "sortOrder", order, "status", "PUBLISHED", "body", "", "pageBody", Json.str(n, "pageBody"),
                "linkText", "LINK".equals(type) ? Json.str(n, "title") : "", "markAsDone", false, "likeDisLikestatus", "",
                "tenantId", Json.integer(t, "keaTenantId"), "version", 1, "createdBy", "", "updatedBy", "", "createdAt", 0, "updatedAt", 0,
                "properties", Json.obj("linkURL", Json.str(n, "linkURL"), "assessment", n.get("assessment")),
                "courseTocs", children, "courseArtifacts", new JsonArray(), "assetCourse", assets);
    }

    private static JsonObject asset(Req r, JsonObject t, JsonObject n) throws Exception {
        JsonObject a = n.getAsJsonObject("asset");
        String base = "http://" + ConfigEndpoints.domain(r, t);
        int productId = Json.integer(a, "productId");
        String content = Json.str(a, "content");
        String name = content.substring(content.lastIndexOf('/') + 1);
        String thumb = productId != 0 ? base + "/content/thumbnail/" + productId + ".png" : "";
        return Json.obj("_id", Json.str(a, "_id"), "productId", productId, "libraryTypeEnum", Json.str(a, "libraryTypeEnum"),
                "assetType", Json.str(a, "assetType"), "title", Json.str(n, "title"), "description", Json.str(n, "title"),
                "size", Zips.content(r.store, content, folder(a), null).length, "mimeType", Json.str(a, "mimeType"),
                "path", base + "/kea/v1/course/courseartficates/" + Json.str(n, "_id") + "/download", "androidStreamingPath", "",
                "filename", name, "originalFileName", name, "contentVersion", "1.0", "contentAesKey", "", "forceUpdate", false,
                "thumbnailImage", thumb, "thumbnailVersion", 1, "readerThemeId", Json.integer(a, "readerThemeId"),
                "readerThemeVersion", Json.integer(a, "readerThemeVersion"), "status", "PUBLISHED", "version", 1,
                "tenantId", Json.integer(t, "keaTenantId"), "tags", new JsonArray(), "likeCount", 0, "createdBy", "", "updatedBy", "",
                "createdAt", 0, "updatedAt", 0);
    }

    /** The folder an artefact unpacks to, the app's book id for it: the product id for library items, else the asset id. */
    private static String folder(JsonObject asset) {
        return "MB_LIBRARY".equals(Json.str(asset, "libraryTypeEnum")) ? Json.str(asset, "productId") : Json.str(asset, "_id");
    }

    private static JsonObject findNode(JsonArray nodes, String id) {
        for (JsonElement e : nodes) {
            JsonObject n = e.getAsJsonObject();
            if (Json.str(n, "_id").equals(id)) return n;
            if (n.has("tocs")) {
                JsonObject found = findNode(n.getAsJsonArray("tocs"), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An artefact of a course of the user's school, as a zip whose top folder is the app's book id for it. */
    static Req.Reply artefact(Req r) throws Exception {
        if (r.store.refuseDownloads) {
            throw new SchoolServer.NoReply();
        }
        JsonObject u = keaUser(r);
        if (u == null) return invalid();
        String rest = r.path.substring("/kea/v1/course/courseartficates/".length());
        String tocId = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        JsonObject node = null;
        for (JsonObject c : r.store.courses) {
            if (Json.str(c, "tenant").equals(Json.str(u, "tenant")) && node == null) node = findNode(c.getAsJsonArray("tocs"), tocId);
        }
        if (node == null || !node.has("asset")) return Req.error(404, 404, "No artefact " + tocId);
        JsonObject a = node.getAsJsonObject("asset");
        return ContentEndpoints.ranged(r, Zips.content(r.store, Json.str(a, "content"), folder(a), null));
    }

    /** Service 59: the learning record store of the user's school. */
    static Req.Reply lrsDetails(Req r) {
        JsonObject u = keaUser(r);
        if (u == null) return invalid();
        JsonObject t = r.tenantOf(u);
        JsonObject lrs = Json.objOrEmpty(t, "lrs");
        return Req.json(Json.obj("code", 200, "status", Json.str(lrs, "status"), "lrsDetails", Json.obj("endpoint",
                "http://" + ConfigEndpoints.domain(r, t) + "/lrs", "user", Json.str(lrs, "user"), "password", Json.str(lrs, "password"),
                "activityId", Json.str(lrs, "activityId"))));
    }
}
