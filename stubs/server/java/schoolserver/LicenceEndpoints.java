// Stand-in for the school's web server: the licence services (6 activation, 52 seat release, 53 access codes), which always refuse.
package schoolserver;

import com.google.gson.JsonObject;

final class LicenceEndpoints {

    private LicenceEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/services/secure/licensing/accesscode/activation.json", LicenceEndpoints::activate);
        s.on("/api/concurrencymoblie/release-concurrency.json", LicenceEndpoints::releaseSeat);
        s.on("/services/license/v1.0/assignaccesscode", LicenceEndpoints::redeem);
    }

    /** Service 6: 781, no licence for this device; the app shows its licence dialog and signs out. */
    static Req.Reply activate(Req r) {
        JsonObject a = Json.objOrEmpty(r.jsonObject(), "activation");
        return Req.json(Json.obj("licensingSrvRes", Json.obj("code", 781,
                "diagMessage", "No licence is available for " + Json.str(a, "userName") + " on this device.",
                "productsIds", Json.obj("listProductId", new com.google.gson.JsonArray()))));
    }

    /** Service 52: the seat is not released; the app keeps the request and tries again later. */
    static Req.Reply releaseSeat(Req r) {
        return Req.json(Json.obj("error", "783", "error_description", "Seat release for product " + r.q("productId") + " was refused."));
    }

    /** Service 53: no access code is redeemed. */
    static Req.Reply redeem(Req r) {
        String code = Json.str(r.jsonObject(), "accesscode").trim();
        String message = code.isEmpty() ? "Please enter an access code." : "The access code " + code + " cannot be redeemed.";
        return Req.json(Json.obj("response", Json.obj("responseCode", 781, "message", message, "detailexists", false)));
    }
}
