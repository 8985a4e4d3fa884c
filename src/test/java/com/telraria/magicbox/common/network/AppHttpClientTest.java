/*
 * Runs a loopback HttpServer whose replies come from reply() and an optional location, points the
 * app's WebConstant at it with HTTPS off, and calls WebManager services through a listener that
 * records which callback fired and with what. checkToken, and the direct AppHttpClient call, block
 * in waitFor, which runs the Robolectric main looper until an answer arrives, so assertions read
 * the recorded fields only after the reply. The handler also keeps the last request's URI and body
 * for the tests to inspect.
 */
package com.telraria.magicbox.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;
import com.telraria.magicbox.R;
import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.authentication.model.LibraryOptimizationRequest;
import com.telraria.magicbox.authentication.model.ValidateTokenResponse;
import com.telraria.magicbox.common.model.MasterResponse;
import com.telraria.magicbox.common.model.ValidationError;
import com.telraria.magicbox.common.persistance.PersistenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The token check (service 4) and AppHttpClient against a local server: what each kind of reply
 * becomes for the WebServiceListener, and the body a library page request (service 62) sends.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHttpClientTest {

    private HttpServer server;
    /**
     * These fields are written by the test thread and read by the server's handler thread, hence
     * volatile; reply() sets status and body before each request.
     */
    private volatile int status;
    private volatile String body;
    /**
     * Null means no Location header is sent; only the redirect test sets it, and JUnit makes a
     * fresh instance per test, so it does not carry over.
     */
    private volatile String location;
    /**
     * The handler overwrites these on each request, so they hold the most recent call only.
     */
    private volatile String requestedUri;
    private volatile String requestBody;

    /** What the listener heard: "success", "validation" or "error". */
    private String event;
    private MasterResponse success;
    private ValidationError[] validationErrors;
    private String errorMessage;
    private int errorType;

    /**
     * Each callback stores its arguments before setting event, because waitFor stops polling as
     * soon as event is non-null.
     */
    private final WebServiceListener listener = new WebServiceListener() {
        @Override
        public void onServiceBegin(int taskCode) {
        }

        @Override
        public void onServiceSuccess(MasterResponse response, int taskCode) {
            success = response;
            event = "success";
        }

        @Override
        public void onServiceError(String message, int taskCode, int type) {
            errorMessage = message;
            errorType = type;
            event = "error";
        }

        @Override
        public void onValidationError(ValidationError[] errors, int taskCode) {
            validationErrors = errors;
            event = "validation";
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the OS pick a free port, read back through getAddress() when building the
        // base address and the URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestedUri = exchange.getRequestURI().toString();
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (location != null) {
                exchange.getResponseHeaders().add("Location", location);
            }
            byte[] data = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            // In HttpExchange a length of -1 means no body, while 0 would mean chunked, so an
            // empty body string is sent as no content.
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        server.start();
        // The local server speaks plain HTTP, so HTTPS is turned off before the app's base address
        // is pointed at it.
        PersistenceManager.setHttpsEnabled(false);
        MagicBoxApp.getAppInstance().setWebConstantInstance(
                WebConstant.getInstance("127.0.0.1:" + server.getAddress().getPort(), ""));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void reply(int status, String body) {
        this.status = status;
        this.body = body;
    }

    private void checkToken() {
        // Cleared first so that waitFor ends on this call's callback, not on one left from an
        // earlier call.
        event = null;
        WebManager.getService(4, listener).getData();
        waitFor(() -> event != null);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) {
        // Polls for up to 10 seconds, idling the main looper each round so callbacks posted there
        // run, and sleeping 10 ms so the network threads can progress. The final assert reports a
        // timeout instead of a later null pointer.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }

    @Test
    public void aJsonReplyArrivesAsTheServiceModel() {
        reply(200, "{\"object\":{\"code\":200,\"userName\":\"ana\"}}");
        checkToken();
        assertEquals("success", event);
        assertEquals("ana", ((ValidateTokenResponse) success).innerObjects.userName);
        assertTrue(requestedUri, requestedUri.startsWith("/services/secure/authenticate/validateToken.json?token="));
    }

    @Test
    public void aLibraryPageRequestSendsItsFiltersAsAJsonList() {
        reply(200, "{\"response\":{\"code\":200,\"totalRecord\":0,\"productdetail\":[]}}");
        event = null;
        // A fresh request with no filters set still has to send "userFilters" as an empty JSON
        // array.
        WebManager.getService(62, listener).getData(new LibraryOptimizationRequest());
        waitFor(() -> event != null);
        assertTrue(requestBody, requestBody.contains("\"userFilters\":[]"));
    }

    @Test
    public void a400ReplyGivesItsValidationErrors() {
        // Each element of the JSON array in the 400 body becomes one ValidationError, so two
        // entries give a length of 2.
        reply(400, "[{\"field\":\"token\"},{\"field\":\"tenant\"}]");
        checkToken();
        assertEquals("validation", event);
        assertEquals(2, validationErrors.length);
    }

    @Test
    public void aRedirectToAnotherProtocolKeepsStatusBodyAndLocation() {
        reply(302, "{\"moved\":true}");
        // The redirect goes from http to https. The test expects it to be delivered as a
        // VolleyError that keeps the server's status, Location header and body, not to be
        // followed.
        location = "https://127.0.0.1:1/services/next.json";
        AtomicReference<VolleyError> error = new AtomicReference<>();
        new AppHttpClient<Object>(MagicBoxApp.appContext).sendGSONRequest(Request.Method.GET,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/any", null, Object.class, WebManager.getHeaders(),
                (Response.Listener<Object>) response -> { }, error::set, "7");
        waitFor(() -> error.get() != null);
        assertNotNull(error.get().networkResponse);
        assertEquals(302, error.get().networkResponse.statusCode);
        assertEquals(location, error.get().networkResponse.headers.get("Location"));
        assertEquals("{\"moved\":true}", new String(error.get().networkResponse.data, StandardCharsets.UTF_8));

        // Through WebManager the same 302 reply reaches the listener as error type 10 with the
        // time-out message.
        checkToken();
        assertEquals("error", event);
        assertEquals(10, errorType);
        assertEquals(MagicBoxApp.appContext.getString(R.string.error_time_out), errorMessage);
    }

    @Test
    public void otherFailuresAreTechnicalOrNetworkErrors() throws Exception {
        reply(500, "{}");
        checkToken();
        // A 500 reply with a JSON body maps to type 1 and the technical-error string.
        assertEquals(1, errorType);
        assertEquals(MagicBoxApp.appContext.getString(R.string.error_tech), errorMessage);

        int closedPort;
        // The socket's port is read and the socket is then closed, leaving an address with no
        // listener. The test expects this to end as a network error of type 2.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MagicBoxApp.getAppInstance().setWebConstantInstance(WebConstant.getInstance("127.0.0.1:" + closedPort, ""));
        checkToken();
        assertEquals(2, errorType);
        assertEquals(MagicBoxApp.appContext.getString(R.string.error_network), errorMessage);
    }
}
