// Stand-in for the school's web server: product downloads as zips, download reports (26), reader themes, the assessment player (29) and collaboration modules (30).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.util.Arrays;

final class ContentEndpoints {

    private ContentEndpoints() {
    }

    static void register(SchoolServer s) {
        s.onPrefix("/content/download/", ContentEndpoints::download);
        s.on("/services/catalog/downloadContentStatus.json", ContentEndpoints::downloadStatus);
        s.on("/product/downloadReaderThemejsonAndAssets.htm", ContentEndpoints::theme);
        s.on("/services/secure/assessment/rendering/get-player-status.json", ContentEndpoints::playerStatus);
        s.on("/content/player/assessment_player.zip", r -> Req.bytes("application/zip", Zips.flat(r.store, "players/assessment_player")));
        s.on("/api/Releases/current", ContentEndpoints::collaborationRelease);
    }

    /** A product's zip ("id/..." inside) for a user of its school; "id.ext" is a single-file resource as it is. */
    static Req.Reply download(Req r) throws Exception {
        if (r.store.refuseDownloads) {
            throw new SchoolServer.NoReply();
        }
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        String name = r.path.substring("/content/download/".length());
        String id = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        JsonObject p = r.store.products.get(id);
        if (p == null || Json.str(p, "content").isEmpty() || !r.store.inCatalogue(r.tenantOf(u), id)
                || (!name.equals(id) && !Json.str(p, "content").endsWith(name.substring(id.length())))) {
            return Req.error(404, 404, "No downloadable content for product " + name);
        }
        String key = Json.str(p, "contentKey");
        byte[] zip = !name.equals(id) ? r.store.file(Json.str(p, "content"))
                : Zips.content(r.store, Json.str(p, "content"), id, key.isEmpty() ? null : key);
        synchronized (r.store) {
            r.store.downloads.add(Json.obj("userName", Json.str(u, "userName"), "productId", id, "downloadStatus", r.q("downloadStatus"),
                    "uuid", r.q("uuid"), "range", r.headers.getOrDefault("range", "")));
        }
        return ranged(r, zip);
    }

    /**
     * The whole zip, or with "Range: bytes=N-" the rest of it (206); a start past the end gives 416.
     * While downloads are held the second half of the reply trickles out (SchoolServer.holdDownloads).
     */
    static Req.Reply ranged(Req r, byte[] zip) {
        Req.Reply reply = rangedReply(r, zip);
        if (r.store.holdDownloads && reply.status != 416) {
            reply.holdAt = reply.bytes.length / 2;
        }
        return reply;
    }

    private static Req.Reply rangedReply(Req r, byte[] zip) {
        String range = r.headers.getOrDefault("range", "");
        if (range.startsWith("bytes=")) {
            long from = Long.parseLong(range.substring(6).split("-")[0].trim());
            if (from >= zip.length) {
                return new Req.Reply(416, "application/json", new byte[0]).header("Content-Range", "bytes */" + zip.length);
            }
            Req.Reply part = new Req.Reply(206, "application/zip", Arrays.copyOfRange(zip, (int) from, zip.length));
            return part.header("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
        }
        return Req.bytes("application/zip", zip);
    }

    /** Service 26: the app reports a finished download. */
    static Req.Reply downloadStatus(Req r) {
        JsonObject o = Json.objOrEmpty(r.jsonObject(), "object");
        JsonObject u = r.store.userByToken(Json.str(o, "token"));
        if (u == null) return Req.json(Json.obj("status", Json.obj("code", 3002, "message", "Token is not valid")));
        JsonObject p = r.store.products.get(Json.str(o, "productId"));
        synchronized (r.store) {
            r.store.downloads.add(Json.obj("userName", Json.str(u, "userName"), "productId", Json.str(o, "productId"),
                    "downloadStatus", Json.str(o, "downloadStatus"), "uuid", Json.str(o, "uuid"), "reported", true));
        }
        JsonArray info = new JsonArray();
        if (p != null) {
            info.add(Json.obj("productid", Json.str(p, "productId"), "title", Json.str(p, "title"),
                    "totalpages", Json.integer(p, "totalContent"), "percentcompletion", 0));
        }
        return Req.json(Json.obj("status", Json.obj("code", 200, "message", "Download recorded"),
                "data", Json.obj("name", Json.str(u, "firstName") + " " + Json.str(u, "lastName"), "userName", Json.str(u, "userName"), "productInfo", info)));
    }

    /** A reader theme: version.json, readertheme.json and images at the root of the zip. */
    static Req.Reply theme(Req r) throws Exception {
        String id = r.q("readerThemeId");
        if (!id.matches("\\d+") || !Files.isDirectory(r.store.dataDir.resolve("themes/" + id))) {
            return Req.error(404, 404, "No reader theme " + id);
        }
        return Req.bytes("application/zip", Zips.flat(r.store, "themes/" + id));
    }

    /** Service 29: the assessment player's version for the user's school and where to get it. */
    static Req.Reply playerStatus(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.json(Json.obj("object", Json.obj("code", 3002, "diagMessage", "Token is not valid")));
        JsonObject t = r.tenantOf(u);
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "OK", "playerVersion", Json.integer(t, "assessmentPlayerVersion"),
                "playerPath", "http://" + ConfigEndpoints.domain(r, t) + "/content/player/assessment_player.zip")));
    }

    /** Service 30: the collaboration modules the school publishes (none in the sample data). */
    static Req.Reply collaborationRelease(Req r) {
        JsonObject t = r.prefixTenant != null ? r.prefixTenant : r.store.defaultTenant();
        return Req.json(Json.obj("module", t.has("collaborationModules") ? t.get("collaborationModules") : new JsonArray()));
    }
}
