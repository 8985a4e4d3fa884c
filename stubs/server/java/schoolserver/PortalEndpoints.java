// Stand-in for the school's web server: assignments and assessments (web pages, book hotspots 12 and 50, attachments, hand-ins), the account page and profile pictures.
package schoolserver;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PortalEndpoints {

    private static final long DAY = 24L * 3600 * 1000;

    private PortalEndpoints() {
    }

    static void register(SchoolServer s) {
        s.on("/security/users/userlogin.htm", PortalEndpoints::portal);
        s.on("/login.htm", PortalEndpoints::signInPage);
        s.onPrefix("/content/attachment/", PortalEndpoints::attachment);
        s.on("/services/assessment/rendering/save-attachment.json", PortalEndpoints::handIn);
        s.on("/assessment/ARS/index.html", r -> Req.bytes("text/html; charset=utf-8", r.store.file("players/assessment_player/ARS/index.html")));
        s.on("/upload/getprofileimage.htm", PortalEndpoints::profileImage);
        s.on("/upload/uploadprofileimage.htm", PortalEndpoints::uploadProfileImage);
        s.on("/services/assessment/offline/getBookAssignment.json", r -> hotspots(r, false));
        s.on("/services/assessment/delivery/getBookAssignmentQuestion.json", r -> hotspots(r, true));
    }

    /** Services 12 and 50: a book's assignment hotspots, or its question hotspots, for the user's assessments. */
    static Req.Reply hotspots(Req r, boolean questions) {
        JsonObject u = r.user();
        if (u == null) return Req.json(Json.obj("object", Json.obj("code", 3002, "diagMessage", "Token is not valid")));
        JsonObject p = r.store.products.get(r.q("content_id"));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        String user = Json.str(u, "userName");
        if (p != null && p.has("hotspots")) {
            for (com.google.gson.JsonElement e : p.getAsJsonArray("hotspots")) {
                JsonObject h = e.getAsJsonObject();
                JsonObject a = r.store.assignment(Json.integer(h, h.has("assignmentId") ? "assignmentId" : "assessmentId"));
                boolean mine = a != null && (Json.strings(a, "learners").contains(user) || Json.str(a, "teacher").equals(user));
                if (!mine || questions != h.has("questionId")) continue;
                JsonObject out = h.deepCopy();
                out.addProperty("contentId", Json.str(p, "productId"));
                out.addProperty("tenant", Json.str(u, "tenant"));
                out.addProperty("modifiedOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - DAY)));
                list.add(out);
            }
        }
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "OK", "assessments", list,
                "assessmentDownloadPaths", new com.google.gson.JsonArray())));
    }

    /**
     * The web portal the app opens with the user's token (form fields landingPage, landingPageParam,
     * and for the admin console j_username/j_password, which must be the token's user): the
     * assignments or assessments of the user, a teacher's assessment bank, or the account page.
     */
    static Req.Reply portal(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.html(401, "Signed out", "<p>Your session has ended. Please sign in again.</p>");
        Map<String, String> form = r.form();
        String name = form.getOrDefault("j_username", Json.str(u, "userName"));
        String password = form.get("j_password");
        if (!name.equalsIgnoreCase(Json.str(u, "userName"))
                || (password != null && !password.equals(Json.str(u, "password")) && !password.equals(Json.str(u, "id")))) {
            return Req.html(403, "Sign-in failed", "<p>The user name or password is not correct.</p>");
        }
        String landing = form.getOrDefault("landingPage", "");
        String param = r.text();
        Matcher focus = Pattern.compile("(?:assignmentId=|\\?)(\\d+)").matcher(param);
        int focusId = focus.find() ? Integer.parseInt(focus.group(1)) : 0;
        if (landing.contains("assessment-bank")) return list(r, u, "ASSESSMENT", "Assessment bank", focusId);
        if (param.contains("assessment")) return list(r, u, "ASSESSMENT", "Assessments", focusId);
        if (param.contains("assignment") || param.contains("homework")) return list(r, u, "ASSIGNMENT", "Assignments", focusId);
        JsonObject t = r.tenantOf(u);
        return Req.html(200, "Account", "<h1>" + Req.esc(Json.str(u, "firstName") + " " + Json.str(u, "lastName")) + "</h1>"
                + "<p id=\"school\">" + Req.esc(Json.str(t, "displayName")) + "</p><p id=\"role\">" + Req.esc(Json.str(u, "type")) + "</p>"
                + "<p id=\"class\">" + Req.esc(Json.str(u, "className")) + "</p>");
    }

    private static Req.Reply list(Req r, JsonObject u, String kind, String heading, int focusId) {
        String user = Json.str(u, "userName");
        boolean teacher = Json.str(u, "type").contains("TEACHER");
        SimpleDateFormat day = new SimpleDateFormat("EEE d MMM yyyy");
        StringBuilder html = new StringBuilder("<h1>").append(heading).append("</h1><ul>");
        for (JsonObject a : r.store.assignments) {
            boolean mine = teacher ? Json.str(a, "teacher").equals(user) : Json.strings(a, "learners").contains(user);
            if (!mine || !kind.equals(Json.str(a, "kind"))) continue;
            int id = Json.integer(a, "id");
            html.append("<li id=\"").append(id == focusId ? "focus" : "item-" + id).append("\"><h2>").append(Req.esc(Json.str(a, "title")))
                    .append("</h2><p>Due ").append(day.format(new Date(System.currentTimeMillis() + Json.integer(a, "dueInDays") * DAY)))
                    .append("</p><p>").append(Req.esc(Json.str(a, "instructions"))).append("</p>");
            JsonObject att = Json.objOrEmpty(a, "attachment");
            if (att.has("name")) {
                html.append("<p><a href=\"/content/attachment/").append(id).append('/').append(Req.esc(Json.str(att, "name")))
                        .append("\">").append(Req.esc(Json.str(att, "name"))).append("</a></p>");
            }
            String token = Req.esc(r.q("usertoken"));
            if ("ASSESSMENT".equals(kind)) {
                // The player in web mode; the app opens it in its own player instead.
                html.append("<p><a class=\"start\" href=\"/assessment/ARS/index.html?lsType=web&assignmentID=").append(id)
                        .append("&domain=").append(Req.esc(ConfigEndpoints.domain(r, r.tenantOf(u)))).append("&domainprotocol=http&tenant=")
                        .append(Req.esc(Json.str(u, "tenant"))).append("&username=").append(Req.esc(user)).append("&token=").append(token)
                        .append("\">Start</a></p>");
            } else if (!teacher) {
                html.append("<form class=\"hand-in\" method=\"post\" enctype=\"multipart/form-data\" action=\"/services/assessment/rendering/save-attachment.json?assignmentId=")
                        .append(id).append("&token=").append(token).append("\"><input type=\"file\" name=\"file\"/><button type=\"submit\">Hand in</button></form>");
            }
            for (String learner : teacher ? Json.strings(a, "learners") : java.util.List.of(user)) {
                JsonObject resp = r.store.responses.get(learner + "|" + id);
                html.append("<div class=\"status\">").append(teacher ? Req.esc(learner) + ": " : "");
                if (resp == null) {
                    html.append("To do</div>");
                    continue;
                }
                html.append("Handed in");
                if (!Json.str(resp, "text").isEmpty()) html.append(" – ").append(Req.esc(Json.str(resp, "text")));
                if (!Json.str(resp, "attachment").isEmpty()) {
                    html.append(" <a href=\"").append(Req.esc(Json.str(resp, "fileURL"))).append("\">").append(Req.esc(Json.str(resp, "attachment"))).append("</a>");
                }
                if (!Json.str(resp, "teacherReply").isEmpty()) {
                    html.append("<p class=\"reply\">Teacher: ").append(Req.esc(Json.str(resp, "teacherReply"))).append("</p>");
                }
                html.append("</div>");
            }
            html.append("</li>");
        }
        return Req.html(200, heading, html.append("</ul>").toString());
    }

    static Req.Reply signInPage(Req r) {
        JsonObject t = r.store.tenant(r.q("tenant"));
        String school = t == null ? "your school" : Json.str(t, "displayName");
        return Req.html(200, "Sign in", "<h1>Sign in to " + Req.esc(school) + "</h1>"
                + "<form method=\"post\" action=\"/security/users/userlogin.htm\"><input name=\"userName\"/>"
                + "<input name=\"password\" type=\"password\"/><button type=\"submit\">Sign in</button></form>");
    }

    /** Assignment attachments (/content/attachment/<assignment>/<name>) and uploaded hand-ins (/content/attachment/upload/<key>). */
    static Req.Reply attachment(Req r) throws Exception {
        String[] part = r.path.substring("/content/attachment/".length()).split("/", 2);
        if (part.length == 2 && part[0].equals("upload")) {
            byte[] b = r.store.uploads.get(part[1]);
            return b == null ? Req.error(404, 404, "No such file") : Req.bytes("application/octet-stream", b);
        }
        JsonObject a = part[0].matches("\\d+") ? r.store.assignment(Integer.parseInt(part[0])) : null;
        JsonObject att = Json.objOrEmpty(a, "attachment");
        if (part.length < 2 || !Json.str(att, "name").equals(part[1])) return Req.error(404, 404, "No such attachment");
        return Req.bytes(part[1].endsWith(".pdf") ? "application/pdf" : "application/octet-stream", r.store.file(Json.str(att, "file")));
    }

    /** A learner hands in an assignment with a file (multipart "file" or the raw body); the teacher is notified. */
    static Req.Reply handIn(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        JsonObject a = r.q("assignmentId").matches("\\d+") ? r.store.assignment(Integer.parseInt(r.q("assignmentId"))) : null;
        String user = Json.str(u, "userName");
        if (a == null || !Json.strings(a, "learners").contains(user)) {
            return Req.json(Json.obj("object", Json.obj("code", 2042, "diagMessage", "No such assignment for " + user)));
        }
        Req.Upload file = r.upload();
        if (file.bytes.length == 0) return Req.json(Json.obj("object", Json.obj("code", 2602, "diagMessage", "No file was sent")));
        String key = r.store.newToken(8);
        String name = file.fileName == null || file.fileName.isEmpty() ? "response" : file.fileName;
        String url = "http://" + ConfigEndpoints.domain(r, r.tenantOf(u)) + "/content/attachment/upload/" + key;
        r.store.uploads.put(key, file.bytes);
        r.store.responses.put(user + "|" + Json.str(a, "id"), Json.obj("userName", user, "text", r.q("text"), "attachment", name, "fileURL", url));
        synchronized (r.store) {
            r.store.notifications.add(Json.obj("notificationId", 3900 + r.store.notifications.size(), "userName", Json.str(a, "teacher"),
                    "category", "ASSIGNMENT", "daysAgo", 0, "message", Json.str(u, "firstName") + " " + Json.str(u, "lastName") + " handed in "
                            + Json.str(a, "title") + ".", "creator", user, "entityDetailId", Json.integer(a, "id"), "entityType", "ASSIGNMENT",
                    "entityTitle", Json.str(a, "title"), "assignmentContentType", "HOMEWORK"));
        }
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "Handed in", "id", Json.integer(a, "id"), "fileURL", url)));
    }

    /** The user's picture: the uploaded one, else the school's default. */
    static Req.Reply profileImage(Req r) throws Exception {
        JsonObject u = r.store.user(r.q("userName"));
        if (u == null) return Req.error(404, 404, "No such user");
        byte[] own = r.store.profileImages.get(Json.str(u, "userName"));
        return Req.bytes("image/png", own != null ? own : r.store.file("images/profile-default.png"));
    }

    static Req.Reply uploadProfileImage(Req r) {
        JsonObject u = r.user();
        if (u == null) return Req.unauthorised();
        Req.Upload file = r.upload();
        if (file.bytes.length == 0) return Req.json(Json.obj("object", Json.obj("code", 2602, "diagMessage", "No picture was sent")));
        r.store.profileImages.put(Json.str(u, "userName"), file.bytes);
        String url = "http://" + ConfigEndpoints.domain(r, r.tenantOf(u)) + "/upload/getprofileimage.htm?tenant="
                + Json.str(u, "tenant") + "&userName=" + Json.str(u, "userName");
        return Req.json(Json.obj("object", Json.obj("code", 200, "diagMessage", "Saved", "fileURL", url)));
    }
}
