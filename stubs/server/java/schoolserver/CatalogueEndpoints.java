// Stand-in for the school's web server: the catalogue and product search (services 9, 13, 27, 41, 43, 45, 46, 62) and thumbnails.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class CatalogueEndpoints {

    private static final long DAY = 24L * 3600 * 1000;

    private CatalogueEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/services/catalog/productdetaillist.json", CatalogueEndpoints::productDetails);
        s.on("/services/product/v1.0/es/searchProducts", CatalogueEndpoints::search);
        s.on("/services/product/v1.0/es/searchFavOrAssignedProducts", CatalogueEndpoints::favouriteOrAssigned);
        s.on("/services/catalog/getMyResources.json", CatalogueEndpoints::myResources);
        s.on("/services/catalog/filterproductlist", CatalogueEndpoints::libraryPage);
        s.onPrefix("/content/thumbnail/", CatalogueEndpoints::thumbnail);
    }

    /** One product as every catalogue reply carries it (the fields of all the app's product models). */
    static JsonObject item(Req r, JsonObject p, JsonObject u, JsonObject t) {
        String id = Json.str(p, "productId");
        String base = "http://" + ConfigEndpoints.domain(r, t);
        String user = Json.str(u, "userName");
        Long favTime;
        boolean assigned;
        synchronized (r.store) {
            favTime = r.store.favourites.get(user).get(id);
            assigned = r.store.assigned.get(user).contains(id);
        }
        JsonArray filters = new JsonArray();
        int order = 1;
        for (JsonElement f : p.has("filters") ? p.getAsJsonArray("filters") : new JsonArray()) {
            JsonObject fo = f.getAsJsonObject();
            filters.add(Json.obj("name", Json.str(fo, "name"), "range", Json.str(fo, "range"), "displayOrder", order++));
        }
        String key = Json.str(p, "contentKey");
        String link = Json.str(p, "weblinkUrl");
        // A course has no zip of its own: its download path is its table of contents (service 56).
        String download = !Json.str(p, "content").isEmpty() ? base + "/content/download/" + id
                : !Json.str(p, "courseId").isEmpty() ? base + "/kea/v1/course/users/courses/" + Json.str(p, "courseId") : link;
        SimpleDateFormat dates = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        long now = System.currentTimeMillis();
        int grade = Json.integer(p, "gradeFrom");
        return Json.obj("productId", Integer.parseInt(id), "productType", Json.str(p, "productType"),
                "bookType", Json.str(p, "bookType"), "courseId", Json.str(p, "courseId"), "title", Json.str(p, "title"),
                "author", Json.str(p, "author"), "publisher", Json.integer(p, "publisherId"), "publisherTitle", Json.str(p, "publisherTitle"),
                "contentGroupName", Json.str(p, "publisherTitle"), "description", Json.str(p, "description"),
                "isbn10", Json.str(p, "isbn10"), "isbn13", Json.str(p, "isbn13"), "readingLevel", Json.str(p, "readingLevel"),
                "readingLevelColor", Json.str(p, "readingLevelColor"), "subject", Json.str(p, "subject"), "subject2", Json.str(p, "subject2"),
                "languageId", Json.integer(p, "languageId"), "languageTitle", Json.str(p, "languageTitle"),
                "gradeFrom", grade, "gradeTo", Json.integer(p, "gradeTo"), "gradeFromName", grade == 0 ? "" : "Grade " + grade,
                "gradeToName", Json.integer(p, "gradeTo") == 0 ? "" : "Grade " + Json.integer(p, "gradeTo"),
                "ageFrom", Json.integer(p, "ageFrom"), "ageTo", Json.integer(p, "ageTo"),
                "genreNames", Json.strings(p, "genres"), "listTagName", Json.strings(p, "tags"), "filterList", filters,
                "thumnailImage", base + "/content/thumbnail/" + id + ".png", "cartImage", base + "/content/thumbnail/" + id + ".png?size=cart",
                "thumbnailVersion", 1, "contentVersion", Json.str(p, "contentVersion"), "forceUpdate", Json.bool(p, "forceUpdate"),
                "contentAesKey", key.isEmpty() ? "" : Crypto.wrapContentKey(Json.str(t, "contentKey"), key),
                "renderMetadata", "", "downloadPath", download,
                "webLinkProduct", link.isEmpty() ? null : Json.obj("launchMethod", "NEW_WINDOW", "productId", Integer.parseInt(id), "weblinkUrl", link),
                "readerThemeId", Json.integer(p, "readerThemeId"), "readerThemeVersion", Json.integer(p, "readerThemeVersion"),
                "readerThemeIdV2", Json.integer(p, "readerThemeId"), "readerThemeV2Version", Json.integer(p, "readerThemeVersion"),
                "launchToolId", Json.integer(p, "launchToolId"), "launchToolType", Json.str(p, "launchToolType"),
                "theme", 0, "themeDisplayName", "", "draLevelDisplayName", "", "guidedReadingLevelTitle", "", "earlyInterventionLevelTitle", "",
                "totalContent", Json.integer(p, "totalContent"), "isAvlToTeachers", Json.bool(p, "isAvlToTeachers"),
                "folder", Json.bool(p, "folder"), "productOrder", Json.integer(p, "productOrder"), "offlineDays", Json.str(p, "offlineDays"),
                "subStartDate", dates.format(new Date(now - 30 * DAY)), "subExpiryDate", dates.format(new Date(now + Json.integer(p, "expiresInDays") * DAY)),
                "sysDate", dates.format(new Date(now)), "tenantId", Json.integer(t, "tenantId"),
                "favourite", favTime != null, "isFavorite", String.valueOf(favTime != null),
                "favoriteModifiedTime", favTime == null ? "" : String.valueOf(favTime),
                "assigned", assigned, "isAssigned", String.valueOf(assigned), "assignmentModifiedDate", Json.str(p, "assignmentModifiedDate"));
    }

    /** Services 9 and 13: details of the listed products of the user's school. */
    static Req.Reply productDetails(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonObject t = r.tenantOf(u);
        JsonArray out = new JsonArray();
        for (String id : r.q("productids").split(",")) {
            if (r.store.inCatalogue(t, id.trim())) out.add(item(r, r.store.products.get(id.trim()), u, t));
        }
        return Req.json(Json.obj("productdetail", out));
    }

    /** Services 41, 45, 46 and the explore tab: search the school's catalogue, the user's library or favourites. */
    static Req.Reply search(Req r) {
        JsonObject t = r.store.tenantByApiToken(r.q("token"));
        JsonObject body = r.jsonObject();
        JsonObject u = r.store.userByToken(Json.str(body, "userToken"));
        if (t == null || u == null || !Json.str(u, "tenant").equals(Json.str(t, "tenantName"))) {
            return Req.json(Json.obj("data", new JsonArray(), "totalCount", 0,
                    "response", Json.obj("responseCode", 3002, "message", "The API token or user token is not valid")));
        }
        String user = Json.str(u, "userName");
        Set<String> ids = new LinkedHashSet<>(Json.strings(body, "productIds"));
        if (ids.isEmpty()) {
            if ("EXPLORE".equalsIgnoreCase(Json.str(body, "searchTab"))) {
                if ("favourite".equalsIgnoreCase(Json.str(body, "subTab"))) {
                    synchronized (r.store) {
                        List<String> fav = new ArrayList<>(r.store.favourites.get(user).keySet());
                        Collections.reverse(fav);
                        ids.addAll(fav);
                    }
                } else {
                    for (JsonObject p : r.store.catalogue(t)) ids.add(Json.str(p, "productId"));
                }
            } else {
                ids.addAll(r.store.libraryIds(user));
            }
        }
        JsonArray filters = userFilters(body.get("userFilters"));
        // A search that keeps its filters saves them as the user's filter, an empty list too (the
        // filters were cleared); a look-up of the favourites chooses no filter.
        if (!Json.bool(body, "notPersistUserFilter") && !"favourite".equalsIgnoreCase(Json.str(body, "subTab"))) {
            r.store.savedFilters.put(user, filters.deepCopy());
        }
        List<JsonObject> found = select(r, t, ids, Json.str(body, "searchText"), filters, Json.str(body, "orderBy"));
        int offset = Math.max(0, Json.integer(body, "offset"));
        int limit = Json.integer(body, "limit") <= 0 ? found.size() : Json.integer(body, "limit");
        JsonArray data = new JsonArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) data.add(item(r, found.get(i), u, t));
        return Req.json(Json.obj("data", data, "totalCount", found.size(), "response", Json.obj("responseCode", 200, "message", "OK")));
    }

    /** The filter list of a request: a JSON array, or the {"values":[...]} that Gson makes of an org.json array. */
    static JsonArray userFilters(JsonElement e) {
        if (e != null && e.isJsonObject() && e.getAsJsonObject().has("values")) e = e.getAsJsonObject().get("values");
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** Products of the tenant among ids that match the text and every filter category, sorted. */
    static List<JsonObject> select(Req r, JsonObject t, Set<String> ids, String text, JsonArray filters, String orderBy) {
        List<JsonObject> out = new ArrayList<>();
        String needle = text.trim().toLowerCase();
        for (String id : ids) {
            if (!r.store.inCatalogue(t, id)) continue;
            JsonObject p = r.store.products.get(id);
            String hay = (Json.str(p, "title") + " " + Json.str(p, "author") + " " + Json.str(p, "description")).toLowerCase();
            if (!needle.isEmpty() && !hay.contains(needle)) continue;
            if (matchesFilters(t, p, filters)) out.add(p);
        }
        if ("title".equalsIgnoreCase(orderBy)) out.sort(Comparator.comparing(p -> Json.str(p, "title").toLowerCase()));
        if ("author".equalsIgnoreCase(orderBy)) out.sort(Comparator.comparing(p -> Json.str(p, "author").toLowerCase()));
        return out;
    }

    /** A filter {categoryid, range:[filter ids]} matches a product that has one of those ranges under the category's title. */
    static boolean matchesFilters(JsonObject t, JsonObject p, JsonArray filters) {
        for (JsonElement fe : filters) {
            JsonObject f = fe.getAsJsonObject();
            List<String> chosen = Json.strings(f, "range");
            JsonObject category = null;
            for (JsonElement c : t.getAsJsonArray("contentFilter")) {
                if (Json.str(c.getAsJsonObject(), "id").equalsIgnoreCase(Json.str(f, "categoryid"))) category = c.getAsJsonObject();
            }
            if (category == null || chosen.isEmpty()) continue;
            boolean hit = false;
            for (JsonElement item : category.getAsJsonArray("filterList")) {
                JsonObject fi = item.getAsJsonObject();
                if (!chosen.contains(Json.str(fi, "id"))) continue;
                for (JsonElement pf : p.getAsJsonArray("filters")) {
                    JsonObject pfo = pf.getAsJsonObject();
                    if (Json.str(pfo, "name").equals(Json.str(category, "title")) && Json.str(pfo, "range").equals(Json.str(fi, "range"))) hit = true;
                }
            }
            if (!hit) return false;
        }
        return true;
    }

    /** Service 43: ids of the user's assigned and favourite products. */
    static Req.Reply favouriteOrAssigned(Req r) {
        JsonObject t = r.store.tenantByApiToken(r.q("token"));
        JsonObject u = r.store.userByToken(Json.str(r.jsonObject(), "userToken"));
        if (t == null || u == null || !Json.str(u, "tenant").equals(Json.str(t, "tenantName"))) {
            return Req.json(Json.obj("data", new JsonArray(), "totalCount", 0,
                    "response", Json.obj("responseCode", 3002, "message", "The API token or user token is not valid")));
        }
        Set<String> ids = r.store.libraryIds(Json.str(u, "userName"));
        ids.removeIf(id -> !r.store.inCatalogue(t, id));
        return Req.json(Json.obj("data", ids, "totalCount", ids.size(), "response", Json.obj("responseCode", 200, "message", "OK")));
    }

    /** Service 27: the user's own resources; the products of a folder carry {"parentId": folder}. */
    static Req.Reply myResources(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonObject t = r.tenantOf(u);
        JsonArray out = new JsonArray();
        for (String id : Json.strings(u, "myResources")) {
            JsonObject p = r.store.products.get(id);
            if (p == null || !r.store.inCatalogue(t, id)) continue;
            JsonObject it = resource(r, p, u, t);
            it.addProperty("parent", "");
            out.add(it);
            for (String child : Json.strings(p, "children")) {
                JsonObject c = resource(r, r.store.products.get(child), u, t);
                c.add("parent", Json.obj("parentId", Integer.parseInt(id)));
                out.add(c);
            }
        }
        return Req.json(Json.obj("productLibraryServResponse", Json.obj("code", 200, "products", out)));
    }

    /** A resource the school gave the user: a single file is downloaded as it is, by its name with its extension. */
    static JsonObject resource(Req r, JsonObject p, JsonObject u, JsonObject t) {
        JsonObject it = item(r, p, u, t);
        String content = Json.str(p, "content");
        if (content.contains(".")) {
            it.addProperty("downloadPath", Json.str(it, "downloadPath") + content.substring(content.lastIndexOf('.')));
        }
        return it;
    }

    /** Service 62: the user's library a page at a time ("offset" is the page number, from 1). */
    static Req.Reply libraryPage(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonObject t = r.tenantOf(u);
        JsonObject o = Json.objOrEmpty(r.jsonObject(), "object");
        Set<String> ids = new LinkedHashSet<>(Json.strings(o, "productIds"));
        if (ids.isEmpty()) ids.addAll(r.store.libraryIds(Json.str(u, "userName")));
        List<JsonObject> found = select(r, t, ids, Json.str(o, "searchText"), userFilters(o.get("userFilters")), Json.str(o, "orderBy"));
        int limit = Json.integer(o, "limit") <= 0 ? found.size() : Json.integer(o, "limit");
        int from = (Math.max(1, Json.integer(o, "offset")) - 1) * limit;
        JsonArray page = new JsonArray();
        for (int i = from; i < found.size() && i < from + limit; i++) page.add(item(r, found.get(i), u, t));
        return Req.json(Json.obj("response", Json.obj("code", 200, "diagMessage", "OK", "totalRecord", found.size(), "productdetail", page)));
    }

    static Req.Reply thumbnail(Req r) throws Exception {
        String id = r.path.substring("/content/thumbnail/".length()).replace(".png", "");
        JsonObject p = r.store.products.get(id);
        if (p == null) return Req.error(404, 404, "No thumbnail for " + id);
        return Req.bytes("image/png", r.store.file(Json.str(p, "thumbnail")));
    }
}
