// Stand-in for the school's web server: its data (read from stubs/server/data) and the state a run changes.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Store {

    final Path dataDir;
    final List<JsonObject> tenants = new ArrayList<>();
    final List<JsonObject> users = new ArrayList<>();
    final Map<String, JsonObject> products = new LinkedHashMap<>();
    final List<JsonObject> notifications = new ArrayList<>();
    final List<JsonObject> assignments = new ArrayList<>();
    final List<JsonObject> courses = new ArrayList<>();

    // Sign-in state.
    final Map<String, String> sessions = new ConcurrentHashMap<>();      // token -> userName
    final Map<String, String> keaSessions = new ConcurrentHashMap<>();   // KEA access token -> userName
    final Map<String, String[]> codes = new ConcurrentHashMap<>();       // provider code -> {provider, userName}
    final Set<String> providerSignIns = ConcurrentHashMap.newKeySet();   // users signed in through a provider

    // What users change while the server runs.
    final Map<String, List<String>> assigned = new ConcurrentHashMap<>();
    final Map<String, Map<String, Long>> favourites = new ConcurrentHashMap<>();   // user -> productId -> time
    final Map<String, Set<Integer>> readNotifications = new ConcurrentHashMap<>();
    final Map<String, JsonArray> savedFilters = new ConcurrentHashMap<>();
    final Map<String, Map<String, JsonObject>> annotations = new ConcurrentHashMap<>(); // user|content -> id -> annotation
    final Map<String, List<JsonObject>> statements = new ConcurrentHashMap<>();        // user -> TinCan statements
    final List<JsonObject> pageAudios = new ArrayList<>();
    final Map<String, byte[]> pageAudioFiles = new ConcurrentHashMap<>();
    final Map<String, JsonObject> providerLogins = new ConcurrentHashMap<>();          // user|toolId -> {name,password}
    final List<JsonObject> downloads = new ArrayList<>();
    /** Product downloads slow down after half their bytes while this is set; see SchoolServer.holdDownloads. */
    volatile boolean holdDownloads;
    /** Product downloads get no reply while this is set (the network is gone). */
    volatile boolean refuseDownloads;
    final Map<String, JsonObject> responses = new ConcurrentHashMap<>();               // user|assignmentId -> response
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();                     // upload key -> bytes
    final Map<String, byte[]> profileImages = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();

    Store(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        tenants.addAll(list("tenants.json"));
        users.addAll(list("users.json"));
        for (JsonObject p : list("products.json")) products.put(Json.str(p, "productId"), p);
        notifications.addAll(list("notifications.json"));
        assignments.addAll(list("assignments.json"));
        courses.addAll(list("courses.json"));
        for (JsonObject u : users) {
            String name = Json.str(u, "userName");
            assigned.put(name, new ArrayList<>(Json.strings(u, "assigned")));
            Map<String, Long> fav = new LinkedHashMap<>();
            for (String id : Json.strings(u, "favourites")) fav.put(id, System.currentTimeMillis());
            favourites.put(name, fav);
            readNotifications.put(name, ConcurrentHashMap.newKeySet());
            savedFilters.put(name, new JsonArray());
        }
        for (JsonObject n : notifications) {
            if (Json.bool(n, "read")) readNotifications.get(Json.str(n, "userName")).add(Json.integer(n, "notificationId"));
        }
        for (JsonObject a : assignments) {
            if (!a.has("responses")) continue;
            for (JsonElement r : a.getAsJsonArray("responses")) {
                JsonObject resp = r.getAsJsonObject().deepCopy();
                responses.put(Json.str(resp, "userName") + "|" + Json.str(a, "id"), resp);
            }
        }
    }

    private List<JsonObject> list(String file) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        JsonArray arr = JsonParser.parseString(Files.readString(dataDir.resolve(file), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement e : arr) out.add(e.getAsJsonObject());
        return out;
    }

    byte[] file(String relative) throws IOException {
        Path p = dataDir.resolve(relative).normalize();
        if (!p.startsWith(dataDir.normalize())) throw new IOException("outside data: " + relative);
        return Files.readAllBytes(p);
    }

    String newToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    // ---- look-ups ----

    JsonObject tenant(String name) {
        for (JsonObject t : tenants) if (Json.str(t, "tenantName").equalsIgnoreCase(name == null ? "" : name)) return t;
        return null;
    }

    JsonObject tenantByAppId(String appId) {
        for (JsonObject t : tenants) if (Json.str(t, "appId").equals(appId)) return t;
        return null;
    }

    JsonObject tenantByApiToken(String apiToken) {
        for (JsonObject t : tenants) if (Json.str(t, "apiAccessToken").equals(apiToken)) return t;
        return null;
    }

    JsonObject defaultTenant() {
        for (JsonObject t : tenants) if (Json.bool(t, "default")) return t;
        return tenants.get(0);
    }

    JsonObject user(String userName) {
        if (userName == null) return null;
        for (JsonObject u : users) if (Json.str(u, "userName").equalsIgnoreCase(userName.trim())) return u;
        return null;
    }

    JsonObject userByToken(String token) {
        String name = token == null ? null : sessions.get(token);
        return name == null ? null : user(name);
    }

    String login(JsonObject user) {
        String token = newToken(16);
        sessions.put(token, Json.str(user, "userName"));
        return token;
    }

    /** Products of a tenant's catalogue, in data order. */
    List<JsonObject> catalogue(JsonObject tenant) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : products.values()) if (Json.strings(p, "tenants").contains(Json.str(tenant, "tenantName"))) out.add(p);
        return out;
    }

    boolean inCatalogue(JsonObject tenant, String productId) {
        JsonObject p = products.get(productId);
        return p != null && Json.strings(p, "tenants").contains(Json.str(tenant, "tenantName"));
    }

    synchronized Set<String> libraryIds(String user) {
        Set<String> ids = new LinkedHashSet<>(assigned.get(user));
        ids.addAll(favourites.get(user).keySet());
        return ids;
    }

    JsonObject assignment(int id) {
        for (JsonObject a : assignments) if (Json.integer(a, "id") == id) return a;
        return null;
    }

    Map<String, JsonObject> annotationsOf(String user, String contentId) {
        return annotations.computeIfAbsent(user + "|" + contentId, k -> new LinkedHashMap<>());
    }
}
