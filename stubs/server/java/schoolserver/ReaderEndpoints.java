// Stand-in for the school's web server: annotation sync (23 and syncannotation), page audio (32, save, delete) and the collaboration listing.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

final class ReaderEndpoints {

    private ReaderEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/services/secure/annotation/getannotation", ReaderEndpoints::annotations);
        s.on("/services/secure/annotation/syncannotation", ReaderEndpoints::syncAnnotations);
        s.on("/services/secure/reader/resource/get-page-audio.json", ReaderEndpoints::pageAudioList);
        s.on("/services/secure/reader/resource/save-page-audio.json", ReaderEndpoints::savePageAudio);
        s.on("/services/secure/reader/resource/delete-page-audio.json", ReaderEndpoints::deletePageAudio);
        s.onPrefix("/content/page-audio/", ReaderEndpoints::pageAudioFile);
        s.on("/api/Nucleus/getNucleusWithFilter", ReaderEndpoints::collaborations);
    }

    /** Service 23: the user's annotations of a product, as {"annotations":{"code":200,"object":[...]}}. */
    static Req.Reply annotations(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonArray list = new JsonArray();
        synchronized (r.store) {
            for (JsonObject a : r.store.annotationsOf(Json.str(u, "userName"), r.q("content_id")).values()) list.add(a.deepCopy());
        }
        return Req.json(Json.obj("annotations", Json.obj("code", 200, "object", list)));
    }

    /** Posts a JSON array of annotations; "action":"delete" removes one. Each gets {code, transactionId, dirty:true} back. */
    static Req.Reply syncAnnotations(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonElement body = r.json();
        JsonArray result = new JsonArray();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        synchronized (r.store) {
            for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : new JsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject a = e.getAsJsonObject().deepCopy();
                String id = Json.str(a, "transactionId");
                if (id.isEmpty()) {
                    result.add(Json.obj("code", 2042, "transactionId", "", "dirty", false));
                    continue;
                }
                String content = Json.str(a, "content_id").isEmpty() ? r.q("content_id") : Json.str(a, "content_id");
                a.addProperty("content_id", content);
                Map<String, JsonObject> mine = r.store.annotationsOf(Json.str(u, "userName"), content);
                if ("delete".equalsIgnoreCase(Json.str(a, "action"))) {
                    mine.remove(id);
                } else {
                    JsonObject old = mine.get(id);
                    a.addProperty("creationDate", old != null ? Json.str(old, "creationDate") : Json.str(a, "creationDate").isEmpty() ? now : Json.str(a, "creationDate"));
                    a.addProperty("modifyDate", now);
                    mine.put(id, a);
                }
                result.add(Json.obj("code", 200, "transactionId", id, "dirty", true));
            }
        }
        return Req.json(Json.obj("code", 200, "object", result));
    }

    private static boolean sameRecording(JsonObject a, String user, Req r) {
        String hotspot = r.q("hotspotId");
        return Json.str(a, "userID").equals(user) && Json.str(a, "productID").equals(r.q("product_id"))
                && Json.str(a, "objectID").equals(r.q("object_id")) && Json.str(a, "pageTitle").equals(r.q("page_title"))
                && Json.str(a, "resourceType").equals(r.q("resource_type"))
                && (hotspot.isEmpty() || hotspot.equals("0") || Json.str(a, "hotspotId").equals(hotspot));
    }

    /** Service 32: recordings of a product the user may hear: their own and their school's teachers'. */
    static Req.Reply pageAudioList(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonArray list = new JsonArray();
        synchronized (r.store) {
            for (JsonObject a : r.store.pageAudios) {
                JsonObject owner = r.store.user(Json.str(a, "userID"));
                boolean mine = owner == u;
                boolean teacher = owner != null && Json.str(owner, "type").contains("TEACHER") && Json.str(owner, "tenant").equals(Json.str(u, "tenant"));
                if (Json.str(a, "productID").equals(r.q("product_id")) && (mine || teacher)) list.add(a.deepCopy());
            }
        }
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "OK", "pageAudios", list)));
    }

    /** Multipart upload ("file" part) of a page recording; action=DELETE removes it instead. */
    static Req.Reply savePageAudio(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        String user = Json.str(u, "userName");
        if ("DELETE".equalsIgnoreCase(r.q("action"))) return remove(r, user);
        Req.Upload file = r.upload();
        if (file.bytes.length == 0) return Req.json(Json.obj("object", Json.obj("code", 2602, "diagMessage", "No audio file was sent")));
        String name = file.fileName == null ? "recording.wav" : file.fileName;
        String key = r.store.newToken(8) + name.substring(Math.max(0, name.lastIndexOf('.')));
        String checksum = Crypto.md5Hex(file.bytes);
        String url = "http://" + ConfigEndpoints.domain(r, r.tenantOf(u)) + "/content/page-audio/" + key;
        synchronized (r.store) {
            r.store.pageAudios.removeIf(a -> sameRecording(a, user, r));
            r.store.pageAudioFiles.put(key, file.bytes);
            r.store.pageAudios.add(Json.obj("userID", user, "productID", r.q("product_id"), "objectID", r.q("object_id"),
                    "transactionID", key, "pageTitle", r.q("page_title"), "fileDownloadPath", url, "fileChecksum", checksum,
                    "resourceType", r.q("resource_type"), "hotspotId", r.q("hotspotId"), "status", r.q("status"), "actionType", "INSERT",
                    "resourceName", name));
        }
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "Saved", "checksum", checksum, "fileURL", url)));
    }

    /** Removes a recording: 200 when one was found, 2607 when there was none. */
    static Req.Reply deletePageAudio(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        return remove(r, Json.str(u, "userName"));
    }

    private static Req.Reply remove(Req r, String user) {
        boolean removed = false;
        synchronized (r.store) {
            for (Iterator<JsonObject> it = r.store.pageAudios.iterator(); it.hasNext(); ) {
                JsonObject a = it.next();
                if (sameRecording(a, user, r)) {
                    r.store.pageAudioFiles.remove(Json.str(a, "transactionID"));
                    it.remove();
                    removed = true;
                }
            }
        }
        return Req.json(Json.obj("object", removed ? Json.obj("code", 200, "diagMessage", "Deleted")
                : Json.obj("code", 2607, "diagMessage", "No such recording")));
    }

    static Req.Reply pageAudioFile(Req r) {
        byte[] b = r.store.pageAudioFiles.get(r.path.substring("/content/page-audio/".length()));
        return b == null ? Req.error(404, 404, "No such recording") : Req.bytes(r.path.endsWith(".wav") ? "audio/wav" : "audio/mpeg", b);
    }

    /** The collaboration threads ("nuclei") of a book: form field data = {"contextRef": productId, ...}. */
    static Req.Reply collaborations(Req r) {
        if (r.q("access_token").isEmpty()) return Req.unauthorised();
        String data = r.form().getOrDefault("data", "{}");
        String product;
        try {
            product = Json.str(com.google.gson.JsonParser.parseString(data).getAsJsonObject(), "contextRef");
        } catch (RuntimeException e) {
            product = "";
        }
        JsonArray list = new JsonArray();
        JsonObject p = r.store.products.get(product);
        if (p != null && p.has("collaborations")) {
            for (JsonElement e : p.getAsJsonArray("collaborations")) {
                JsonObject c = e.getAsJsonObject();
                list.add(Json.obj("nucleusId", Json.str(c, "nucleusId"), "moderated", Json.str(c, "moderated"), "statusId", Json.integer(c, "statusId"),
                        "nucleus", Json.obj("sourceRef", Json.obj("pageRef", Json.integer(c, "pageRef")),
                                "context", Json.obj("title", Json.str(c, "title")),
                                "creator", Json.obj("firstName", Json.str(c, "firstName"), "lastName", Json.str(c, "lastName")))));
            }
        }
        return Req.json(Json.obj("nucleuslist", list));
    }
}
