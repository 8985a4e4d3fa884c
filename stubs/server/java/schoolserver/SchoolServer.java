// Stand-in for the school's web server: starts on 127.0.0.1, routes the app's URLs to the endpoint families, and lets tests read its state.
package schoolserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The school's web server, small: data from stubs/server/data, state in memory while it runs.
 * The app reaches it with the company name {@link #host()} over HTTP.
 */
public final class SchoolServer {

    interface Endpoint {
        Req.Reply handle(Req r) throws Exception;
    }

    private final Map<String, Endpoint> exact = new LinkedHashMap<>();
    private final Map<String, Endpoint> prefixed = new LinkedHashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Store store;
    private HttpServer http;
    private ExecutorService pool;

    public SchoolServer() throws IOException {
        this(Paths.get(System.getProperty("schoolserver.data", "stubs/server/data")));
    }

    public SchoolServer(Path dataDir) throws IOException {
        store = new Store(dataDir.toAbsolutePath());
        AuthEndpoints.register(this);
        ConfigEndpoints.register(this);
        CatalogueEndpoints.register(this);
        FilterEndpoints.register(this);
        FavouriteEndpoints.register(this);
        NotificationEndpoints.register(this);
        LicenceEndpoints.register(this);
        ContentEndpoints.register(this);
        ReaderEndpoints.register(this);
        ProgressEndpoints.register(this);
        CourseEndpoints.register(this);
        ToolEndpoints.register(this);
        PortalEndpoints.register(this);
    }

    void on(String path, Endpoint e) {
        exact.put(path, e);
    }

    void onPrefix(String prefix, Endpoint e) {
        prefixed.put(prefix, e);
    }

    /** Binds a free port on 127.0.0.1 and returns it. */
    public int start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        return port();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The company name the app is given: "127.0.0.1:port". */
    public String host() {
        return "127.0.0.1:" + port();
    }

    private void serve(HttpExchange ex) throws IOException {
        Req.Reply reply;
        try {
            Req r = new Req(ex, store);
            requests.add(r.method + " " + r.path);
            Endpoint e = exact.get(r.path);
            if (e == null) {
                String best = "";
                for (Map.Entry<String, Endpoint> p : prefixed.entrySet()) {
                    if (r.path.startsWith(p.getKey()) && p.getKey().length() > best.length()) {
                        best = p.getKey();
                        e = p.getValue();
                    }
                }
            }
            if (e == null && r.path.endsWith("/services/configuration/getDeviceConfigInfo.json")) {
                e = ConfigEndpoints::tenantConfiguration; // a company name with an unknown school's path: no such school
            }
            reply = e == null ? Req.error(404, 404, "No such service: " + r.path) : e.handle(r);
        } catch (NoReply dropped) {
            throw dropped; // the server closes the connection unanswered
        } catch (Exception err) {
            reply = Req.error(500, 500, "Server error: " + err);
        }
        reply.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head && reply.holdAt > 0) {
                out.write(reply.bytes, 0, reply.holdAt);
                out.flush();
                trickle(out, reply.bytes, reply.holdAt);
            } else if (!head) {
                out.write(reply.bytes);
            }
        } catch (IOException ignored) {
            // the app may close a download midway (pause)
        }
        ex.close();
    }

    /** Thrown by an endpoint that gives no reply at all. */
    static final class NoReply extends IOException {
        NoReply() {
            super("no reply");
        }
    }

    /** Sends the rest from "from" on: a few bytes at a time while downloads are held, all at once after. */
    private void trickle(OutputStream out, byte[] bytes, int from) throws IOException {
        int at = from;
        while (at < bytes.length && store.holdDownloads) {
            int n = Math.min(16, bytes.length - at);
            out.write(bytes, at, n);
            out.flush();
            at += n;
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        out.write(bytes, at, bytes.length - at);
    }

    // ---- what tests read and change ----

    /**
     * While held, a product or course artefact download sends the first half of its bytes at once
     * and then 16 bytes every quarter second, as on a slow network; lifted, the rest goes.
     */
    public void holdDownloads(boolean hold) {
        store.holdDownloads = hold;
    }

    /**
     * The school gives its content a new database key (service 8): the catalogue wraps each
     * product's contentAesKey with it from now on. Returns the key it had.
     */
    public String changeContentKey(String tenantName, String key) {
        synchronized (store) {
            JsonObject t = store.tenant(tenantName);
            String old = Json.str(t, "contentKey");
            t.addProperty("contentKey", key);
            return old;
        }
    }

    /** While set, a product or course artefact download gets no reply: the connection is closed, as when the network is gone. */
    public void refuseDownloads(boolean refuse) {
        store.refuseDownloads = refuse;
    }

    /** "METHOD /path" of every request so far, tenant prefix removed. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public Set<String> favourites(String userName) {
        synchronized (store) {
            return new TreeSet<>(store.favourites.get(userName).keySet());
        }
    }

    public List<String> assigned(String userName) {
        synchronized (store) {
            return new ArrayList<>(store.assigned.get(userName));
        }
    }

    /** Assigns a product to a user, as a teacher would on the web portal. */
    public void assign(String userName, String productId) {
        synchronized (store) {
            if (!store.assigned.get(userName).contains(productId)) store.assigned.get(userName).add(productId);
        }
    }

    public Set<Integer> readNotifications(String userName) {
        return new TreeSet<>(store.readNotifications.get(userName));
    }

    /** Sends a user a new notification; returns its id. */
    public int notify(String userName, String category, String message, int entityId) {
        synchronized (store) {
            int id = 3900 + store.notifications.size();
            store.notifications.add(Json.obj("notificationId", id, "userName", userName, "category", category, "daysAgo", 0,
                    "message", message, "creator", "school", "entityId", entityId, "entityDetailId", entityId, "entityType", category,
                    "entityTitle", message));
            return id;
        }
    }

    public String savedFilters(String userName) {
        return store.savedFilters.get(userName).toString();
    }

    /** Annotations the user has synced for a product, as the server keeps them. */
    public List<JsonObject> annotations(String userName, String contentId) {
        synchronized (store) {
            return new ArrayList<>(store.annotationsOf(userName, contentId).values());
        }
    }

    /** TinCan statements the user's app has sent. */
    public List<JsonObject> statements(String userName) {
        synchronized (store) {
            return new ArrayList<>(store.statements.getOrDefault(userName, Collections.emptyList()));
        }
    }

    public long secondsSpent(String userName, String productId) {
        return ProgressEndpoints.secondsSpent(store, userName, productId);
    }

    public List<JsonObject> pageAudios(String productId) {
        synchronized (store) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject a : store.pageAudios) if (Json.str(a, "productID").equals(productId)) out.add(a);
            return out;
        }
    }

    /** Download reports (service 26) and content fetches, oldest first. */
    public List<JsonObject> downloads() {
        synchronized (store) {
            return new ArrayList<>(store.downloads);
        }
    }

    /** Provider sign-in the user saved for a tool (service 22), or null. */
    public JsonObject providerLogin(String userName, String toolId) {
        return store.providerLogins.get(userName + "|" + toolId);
    }

    /** The user's hand-in for an assignment, with any attachment name and teacher reply, or null. */
    public JsonObject assignmentResponse(String userName, int assignmentId) {
        return store.responses.get(userName + "|" + assignmentId);
    }

    /** Publishes a new version of a product's content (what the update check finds). */
    public void publishVersion(String productId, String contentVersion, boolean forceUpdate) {
        synchronized (store) {
            JsonObject p = store.products.get(productId);
            p.addProperty("contentVersion", contentVersion);
            p.addProperty("forceUpdate", forceUpdate);
        }
    }

    /**
     * The code a sign-in provider (SSO, Clever, ClassLink, SAML, Google, LTI) hands to the app's
     * callback for this user; the server exchanges it once for a token. Providers: "sso", "clever",
     * "classlink", "saml", "google", "lti".
     */
    public String providerCode(String provider, String userName) {
        String code = store.newToken(12);
        store.codes.put(code, new String[]{provider, userName});
        return code;
    }

    public static void main(String[] args) throws Exception {
        SchoolServer s = args.length > 0 ? new SchoolServer(Paths.get(args[0])) : new SchoolServer();
        s.start();
        System.out.println("School web server stand-in on http://" + s.host() + "  (company name: " + s.host() + ")");
        Thread.currentThread().join();
    }
}
