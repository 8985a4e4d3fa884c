// Stand-in for the school's web server: sign-in (services 1, 4/58, 5, 8, 31, 61 and the provider code exchanges 20, 28, 35, 47, 48, 49, 51).
package schoolserver;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

final class AuthEndpoints {

    /** Sub-object of a getToken request that carries a provider's code: {field, provider, code field}. */
    private static final String[][] PROVIDERS = {
            {"campionSO", "sso", "accessToken"},
            {"appLinkSO", "lti", "code"},
            {"googleClassroomSO", "google", "accessToken"},
            {"cleverinstantlogin", "clever", "code"},
            {"cleverSo", "clever", "access_token"},
            {"classLinkSO", "classlink", "code"},
            {"samlSO", "saml", "code"},
    };

    private AuthEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/services/user/account/forgetpassword.json", AuthEndpoints::forgotPassword);
        s.on("/services/secure/authenticate/validateToken.json", AuthEndpoints::validateToken);
        s.on("/services/authenticate/getToken.json", AuthEndpoints::getToken);
        s.on("/services/encryption/content/database/activate.json", AuthEndpoints::databaseKey);
        s.on("/api/campionsso/security/usercheck.json", AuthEndpoints::ssoUserCheck);
        s.on("/services/checkHeartbeat.json", AuthEndpoints::heartbeat);
    }

    /** Service 1: 200 sends a reset mail, 2020 is an unknown user, 705 a user without a mail address. */
    static Req.Reply forgotPassword(Req r) {
        JsonObject u = r.store.user(r.q("username"));
        int code;
        if (u == null) {
            code = 2020;
        } else if (Json.str(u, "email").isEmpty()) {
            code = 705;
        } else {
            code = 200;
        }
        return Req.json(Json.obj("userAccSrvRes", Json.obj("code", code, "cartMessageHidden", "false", "footerUrlEnabled", "false",
                "notificationcount", 0, "coppaEnabled", "false", "contentStoreStatus", "false", "showAccountProfile", "true")));
    }

    /** Services 4 and 58: 200 with the user for a live token, 3002 otherwise. */
    static Req.Reply validateToken(Req r) {
        JsonObject u = r.store.userByToken(r.q("token"));
        if (u == null) return Req.json(Json.obj("object", Json.obj("code", 3002, "diagMessage", "Token is not valid")));
        JsonObject t = r.tenantOf(u);
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "Token is valid", "token", r.q("token"),
                "userName", Json.str(u, "userName"), "type", Json.str(u, "type"), "deviceViewName", Json.str(u, "deviceViewName"),
                "tenantId", Json.str(t, "tenantId"), "tenantName", Json.str(t, "tenantName"), "firstName", Json.str(u, "firstName"),
                "lastName", Json.str(u, "lastName"), "title", Json.str(u, "title"), "guid", Json.str(u, "guid"), "userStatus", "ACTIVE")));
    }

    /** Service 5 (user name and password) and the provider routes, which exchange a one-time code. */
    static Req.Reply getToken(Req r) {
        JsonObject o = Json.objOrEmpty(r.jsonObject(), "object");
        String key = Json.str(o, "key");
        for (String[] p : PROVIDERS) {
            if (!o.has(p[0])) continue;
            String code = Json.str(Json.objOrEmpty(o, p[0]), p[2]);
            String[] grant = r.store.codes.remove(code);
            JsonObject u = grant != null && grant[0].equals(p[1]) ? r.store.user(grant[1]) : null;
            String named = Crypto.decryptCredential(Json.str(o, "userName"), key);
            if (u != null && "lti".equals(p[1]) && named != null && !named.equalsIgnoreCase(Json.str(u, "userName"))) u = null;
            if (u == null) return tokenError(10000, "The sign-in code is not valid or has already been used.");
            r.store.providerSignIns.add(Json.str(u, "userName"));
            return tokenReply(r, u);
        }
        String name = Crypto.decryptCredential(Json.str(o, "userName"), key);
        String password = Crypto.decryptCredential(Json.str(o, "password"), key);
        JsonObject u = r.store.user(name);
        String school = Json.str(o, "tenant");
        if (u != null && !school.isEmpty() && r.store.tenant(school) != null && !Json.str(u, "tenant").equalsIgnoreCase(school)) u = null;
        // After a provider sign-in the app keeps the user's id as the password and signs in with it again.
        boolean byProvider = u != null && r.store.providerSignIns.contains(Json.str(u, "userName")) && Json.str(u, "id").equals(password);
        if (!byProvider && (u == null || password == null || !password.equals(Json.str(u, "password")) || Json.str(u, "password").isEmpty())) {
            return tokenError(3001, "The user name or password is not correct.");
        }
        return tokenReply(r, u);
    }

    private static Req.Reply tokenError(int code, String message) {
        return Req.json(Json.obj("object", Json.obj("code", code, "diagMessage", message)));
    }

    private static Req.Reply tokenReply(Req r, JsonObject u) {
        JsonObject t = r.tenantOf(u);
        String token = r.store.login(u);
        String kea = r.store.newToken(16);
        r.store.keaSessions.put(kea, Json.str(u, "userName"));
        JsonObject detail = Json.obj("id", Json.str(u, "id"), "type", Json.str(u, "type"), "className", Json.str(u, "className"),
                "tenantId", Json.str(t, "tenantId"), "userName", Json.str(u, "userName"), "userStatus", "ACTIVE",
                "title", Json.str(u, "title"), "userAttribute", Json.obj("deviceViewName", Json.str(u, "deviceViewName")),
                "firstName", Json.str(u, "firstName"), "tenantName", Json.str(t, "tenantName"), "lastName", Json.str(u, "lastName"),
                "gender", Json.str(u, "gender"), "guid", Json.str(u, "guid"));
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "Signed in", "token", token, "userdetail", detail,
                "keaTokenVO", Json.obj("accessToken", kea, "refreshToken", r.store.newToken(16)))));
    }

    /** Service 8: the tenant's database key, which unwraps each product's contentAesKey. */
    static Req.Reply databaseKey(Req r) {
        JsonObject t = r.store.tenant(r.q("tenant"));
        if (t == null) return Req.json(Json.obj("object", Json.obj("code", 3505, "publicKey", null)));
        return Req.json(Json.obj("object", Json.obj("code", 200, "publicKey", Json.str(t, "contentKey"))));
    }

    /**
     * Service 31: Code 1 = sign in with the school's SSO provider, which sends the browser back to the
     * school's callback page (redirectUri) with a code; 2 = unknown user; 3 = password user.
     */
    static Req.Reply ssoUserCheck(Req r) {
        JsonObject u = r.store.user(r.q("username"));
        if (u == null) {
            return Req.json(Json.obj("Code", 2, "success", false, "errorDescription", "User name does not exist"));
        }
        JsonObject t = r.tenantOf(u);
        if (Json.bool(u, "sso") && !Json.str(t, "ssoRedirectUrl").isEmpty()) {
            String callback = "http://" + ConfigEndpoints.domain(r, t) + "/sso/security/callback/oauth.htm";
            return Req.json(Json.obj("Code", 1, "success", true, "redirectUrl", Json.str(t, "ssoRedirectUrl")
                    + URLEncoder.encode(callback, StandardCharsets.UTF_8) + "&login_hint=" + Json.str(u, "userName"), "redirectUri", callback));
        }
        return Req.json(Json.obj("Code", 3, "success", true));
    }

    /** Service 61. */
    static Req.Reply heartbeat(Req r) {
        return Req.json(Json.obj("checkHeartbeat", Json.obj("sessionAlive", r.user() != null, "code", 200)));
    }
}
