// Stand-in for the school's web server: one request as the endpoint handlers read it, and the reply they build.
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Req {

    final Store store;
    final String method;
    final String path;
    /** host:port as the app addressed it, plus the tenant path prefix when one was used. */
    final String host;
    /** Tenant named by the first path segment ("/drmacademy/services/..."), else null. */
    final JsonObject prefixTenant;
    final Map<String, String> query = new LinkedHashMap<>();
    final Map<String, String> headers = new HashMap<>();
    final byte[] body;

    Req(HttpExchange ex, Store store) throws IOException {
        this.store = store;
        this.method = ex.getRequestMethod();
        String p = ex.getRequestURI().getRawPath();
        JsonObject prefix = null;
        String[] seg = p.split("/", 3);
        if (seg.length > 1) {
            for (JsonObject t : store.tenants) {
                if (!Json.bool(t, "default") && Json.str(t, "companyName").equals(seg[1])) {
                    prefix = t;
                    p = seg.length > 2 ? "/" + seg[2] : "/";
                }
            }
        }
        this.prefixTenant = prefix;
        this.path = URLDecoder.decode(p, StandardCharsets.UTF_8);
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        if (hostHeader == null) hostHeader = "127.0.0.1:" + ex.getLocalAddress().getPort();
        this.host = prefix == null ? hostHeader : hostHeader + "/" + Json.str(prefix, "companyName");
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) parsePairs(raw, query);
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        this.body = ex.getRequestBody().readAllBytes();
    }

    static void parsePairs(String raw, Map<String, String> into) {
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                into.put(k, v);
            }
        }
    }

    String q(String key) {
        String v = query.get(key);
        return v == null ? "" : v.trim();
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as JSON, or an empty object when there is none or it does not parse. */
    JsonElement json() {
        try {
            JsonElement e = JsonParser.parseString(text());
            return e == null || e.isJsonNull() ? new JsonObject() : e;
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    JsonObject jsonObject() {
        JsonElement e = json();
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    Map<String, String> form() {
        Map<String, String> m = new LinkedHashMap<>();
        parsePairs(text(), m);
        return m;
    }

    /** The signed-in user named by the token query parameter the app sends, or null. */
    JsonObject user() {
        for (String k : new String[]{"token", "userToken", "usertoken", "access_token"}) {
            JsonObject u = store.userByToken(q(k));
            if (u != null) return u;
        }
        return null;
    }

    /** The user of a token found in the URL or in the given JSON body field. */
    JsonObject user(JsonObject body, String field) {
        JsonObject u = user();
        return u != null ? u : store.userByToken(Json.str(body, field));
    }

    JsonObject tenantOf(JsonObject user) {
        return store.tenant(Json.str(user, "tenant"));
    }

    /** The uploaded file of a multipart/form-data body ("file" part or the first file), else the raw body. */
    Upload upload() {
        String type = headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        if (b < 0) return new Upload(q("fileName"), body);
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        Upload first = null;
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int next = indexOf(body, sep, start);
            if (next < 0 || start >= body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, headerEnd + 4, Math.max(0, next - 2 - (headerEnd + 4)));
            String name = attr(partHeaders, "name");
            String fileName = attr(partHeaders, "filename");
            Upload u = new Upload(fileName, data.toByteArray());
            if ("file".equals(name)) return u;
            if (first == null && fileName != null) first = u;
            pos = next;
        }
        return first != null ? first : new Upload(null, new byte[0]);
    }

    private static String attr(String headers, String name) {
        int i = headers.indexOf(name + "=\"");
        if (i < 0) return null;
        int s = i + name.length() + 2;
        int e = headers.indexOf('"', s);
        return e < 0 ? null : headers.substring(s, e);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    // ---- replies ----

    static final class Reply {
        int status;
        String type;
        byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();
        /** With a value above 0 the bytes after this many trickle out while the store's downloads are held. */
        int holdAt;

        Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        Reply header(String k, String v) {
            headers.put(k, v);
            return this;
        }
    }

    static Reply json(JsonElement e) {
        return json(200, e);
    }

    static Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** An error in the fields every reply model inherits (MasterResponse.error, error_description). */
    static Reply error(int status, int code, String message) {
        return json(status, Json.obj("error", String.valueOf(code), "error_description", message));
    }

    static Reply unauthorised() {
        return error(401, 3002, "The session token is missing or has expired. Please sign in again.");
    }

    static Reply html(int status, String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body>"
                + bodyHtml + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    static Reply bytes(String type, byte[] data) {
        return new Reply(200, type, data);
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
