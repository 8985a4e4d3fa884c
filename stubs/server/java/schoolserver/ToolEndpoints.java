// Stand-in for the school's web server: outside tools (provider sign-in info 21 and 22, the LTI launch and the external-resource launch pages).
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ToolEndpoints {

    private ToolEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/services/epl/getUserProviderInfo.json", ToolEndpoints::providerInfo);
        s.on("/services/epl/saveUserProviderInfo.json", ToolEndpoints::saveProviderInfo);
        s.on("/ltiConsumerLauncher/ltiLauncher.htm", ToolEndpoints::ltiLaunch);
        s.on("/product/launchProduct.htm", ToolEndpoints::resourceLaunch);
    }

    static JsonObject tool(JsonObject tenant, String toolId) {
        for (JsonElement e : tenant.getAsJsonArray("tools")) if (Json.str(e.getAsJsonObject(), "toolId").equals(toolId)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject result(int code, String message) {
        return Json.obj("toolAvailable", code == 200, "infoAvailable", false, "iTotalRecords", 0, "iTotalDisplayRecords", 0, "sEcho", 1,
                "diagMessage", message, "code", code);
    }

    /** Service 21: the tool and the provider sign-in the user saved for it ("" until saved). */
    static Req.Reply providerInfo(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.json(Json.obj("externalToolValueServiceRes", result(3002, "Token is not valid")));
        JsonObject t = r.tenantOf(u);
        JsonObject tool = tool(t, r.q("toolId"));
        if (tool == null) return Req.json(Json.obj("externalToolValueServiceRes", result(304, "No tool " + r.q("toolId") + " for this school")));
        JsonObject saved = r.store.providerLogins.get(Json.str(u, "userName") + "|" + r.q("toolId"));
        JsonObject res = result(200, "OK");
        res.addProperty("infoAvailable", saved != null);
        res.addProperty("iTotalRecords", saved != null ? 1 : 0);
        res.addProperty("iTotalDisplayRecords", saved != null ? 1 : 0);
        res.add("thirdPartyUserInfoVO", Json.obj("toolType", Json.str(tool, "toolType"), "toolName", Json.str(tool, "toolName"),
                "tenantId", Json.integer(t, "tenantId"), "providerUserName", Json.str(saved, "providerUserName"),
                "providerUserPassword", Json.str(saved, "providerUserPassword")));
        return Req.json(Json.obj("externalToolValueServiceRes", res));
    }

    /** Service 22: {"data":{providerUserName, providerUserPassword, toolId, token}}. */
    static Req.Reply saveProviderInfo(Req r) {
        JsonObject d = Json.objOrEmpty(r.jsonObject(), "data");
        JsonObject u = r.user(d, "token");
        if (u == null) return Req.json(Json.obj("externalToolValueServiceRes", result(3002, "Token is not valid")));
        String toolId = Json.str(d, "toolId");
        if (tool(r.tenantOf(u), toolId) == null) return Req.json(Json.obj("externalToolValueServiceRes", result(304, "No tool " + toolId)));
        if (Json.str(d, "providerUserName").trim().isEmpty()) {
            return Req.json(Json.obj("externalToolValueServiceRes", result(2001, "Please enter the user name for the tool.")));
        }
        r.store.providerLogins.put(Json.str(u, "userName") + "|" + toolId, Json.obj("providerUserName", Json.str(d, "providerUserName"),
                "providerUserPassword", Json.str(d, "providerUserPassword")));
        return Req.json(Json.obj("externalToolValueServiceRes", result(200, "Saved")));
    }

    /** The LTI launch of a tool product: a form that posts the user's launch to the tool. */
    static Req.Reply ltiLaunch(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.html(401, "Launch", "<p>Your session has ended. Please sign in again.</p>");
        JsonObject t = r.tenantOf(u);
        JsonObject p = r.store.products.get(r.q("productid"));
        JsonObject tool = p == null ? null : tool(t, Json.str(p, "launchToolId"));
        if (tool == null || !r.store.inCatalogue(t, r.q("productid"))) return Req.html(404, "Launch", "<p>This tool is not available.</p>");
        String role = Json.str(u, "type").contains("TEACHER") ? "Instructor" : "Learner";
        String form = "<form id=\"launch\" method=\"post\" action=\"" + Req.esc(Json.str(tool, "launchUrl")) + "\">"
                + hidden("lti_message_type", "basic-lti-launch-request") + hidden("lti_version", "LTI-1p0")
                + hidden("resource_link_id", Json.str(p, "productId")) + hidden("resource_link_title", Json.str(p, "title"))
                + hidden("user_id", Json.str(u, "guid")) + hidden("roles", role)
                + hidden("lis_person_name_full", Json.str(u, "firstName") + " " + Json.str(u, "lastName"))
                + hidden("context_id", Json.str(t, "tenantName")) + hidden("oauth_consumer_key", Json.str(t, "consumerKey"))
                + "<button type=\"submit\">Open " + Req.esc(Json.str(tool, "toolName")) + "</button></form>"
                + "<script>document.getElementById('launch').submit();</script>";
        return Req.html(200, Json.str(p, "title"), form);
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + Req.esc(value) + "\"/>";
    }

    /** The external-resource launch: sends the user on to the tool, with their saved provider name. */
    static Req.Reply resourceLaunch(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.html(401, "Launch", "<p>Your session has ended. Please sign in again.</p>");
        JsonObject t = r.tenantOf(u);
        JsonObject p = r.store.products.get(r.q("productid"));
        JsonObject tool = p == null ? null : tool(t, Json.str(p, "launchToolId"));
        if (tool == null) return Req.html(404, "Launch", "<p>This resource is not available.</p>");
        JsonObject saved = r.store.providerLogins.get(Json.str(u, "userName") + "|" + Json.str(tool, "toolId"));
        String target = Json.str(tool, "launchUrl") + "?resource=" + Json.str(p, "productId")
                + (saved == null ? "" : "&login_hint=" + Json.str(saved, "providerUserName"));
        return new Req.Reply(302, "text/plain", new byte[0]).header("Location", target);
    }
}
