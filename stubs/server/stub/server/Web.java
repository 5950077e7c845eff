// Stand-in for the groupware server: the plain web pages the in-app browser opens (login form, mobile start page, item pages).
package stub.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Pages need the session cookie SESSID that UtilLogin (or the login form) hands out; without it
 * they redirect to /login?redirect=<the page's full URL>. Item pages are addressed as the notifications' URLs are:
 * /g/schedule/view?event=ID, /g/message/view?thread=ID, /g/mail/view?mail=ID,
 * /g/workflow/view?request=ID, /g/user/view?id=ID, with links to their files at
 * /g/file/download?id=ID (sent with Content-Disposition); every other path shows the user's unread
 * notifications (e.g. /mobile/index, /space/mobile/index, application URLs).
 */
final class Web {

    private Web() {
    }

    static Http.Response handle(Store s, Http.Request r) {
        if (r.path.equals("/login")) {
            Map<String, String> form = r.params(r.method.equals("POST"));
            String redirect = r.params(false).getOrDefault("redirect", form.getOrDefault("redirect", "/mobile/index"));
            if (r.method.equals("POST")) {
                Store.Rec user = s.userByLogin(form.getOrDefault("_account", ""));
                if (user != null && user.get("password").equals(form.getOrDefault("_password", "")) && !user.is("locked")) {
                    return Http.Response.text(302, null, "").header("Location", redirect)
                            .header("Set-Cookie", "SESSID=" + BaseActions.newSession(s, user.id()) + "; path=/; HttpOnly");
                }
            }
            return page("Login", "<form method=\"post\" action=\"/login\"><input type=\"hidden\" name=\"redirect\" value=\""
                    + Xml.esc(redirect) + "\"><p>Login name <input name=\"_account\"></p><p>Password <input type=\"password\" "
                    + "name=\"_password\"></p><p><input type=\"submit\" value=\"Login\"></p></form>");
        }
        if (r.path.matches(".*\\.(cgi|exe)$")) {
            // the entry URL itself (setup also posts "{}" here to look for a Basic-auth challenge)
            return page("Groupware", "<p><a href=\"/login?redirect=/mobile/index\">Login</a></p>");
        }
        String userId = s.sessions.get(r.cookie("SESSID"));
        if (userId == null || userId.isEmpty()) {
            String target = r.origin() + r.path + (r.query.isEmpty() ? "" : "?" + r.query);
            return Http.Response.text(302, null, "").header("Location", "/login?redirect=" + URLEncoder.encode(target, StandardCharsets.UTF_8));
        }
        Map<String, String> q = r.params(false);
        if (r.path.equals("/g/comment") && r.method.equals("POST")) {
            return comment(s, r, q.get("page"));
        }
        if (r.path.equals("/g/file/download") && s.get("file", q.get("id")) != null) {
            // an item's file, offered for download under its name
            Store.Rec file = s.get("file", q.get("id"));
            return new Http.Response(200, file.get("mime"), StubServer.fileBytes(file))
                    .header("Content-Disposition", "attachment; filename=\"" + file.get("name") + "\"");
        }
        String[][] items = {{"/g/schedule/view", "event", "event", "title", "memo"},
            {"/g/message/view", "thread", "thread", "subject", "body"}, {"/g/mail/view", "mail", "mail", "subject", "body"},
            {"/g/workflow/view", "request", "wfrequest", "name", "items"}, {"/g/user/view", "id", "user", "name", "email"}};
        for (String[] item : items) {
            // pages are found under the entry path as well (e.g. /g/grn.cgi/schedule/view)
            if (r.path.replaceFirst("^/g/grn\\.cgi/", "/g/").equals(item[0])) {
                Store.Rec rec = s.get(item[2], q.get(item[1]));
                if (rec == null) {
                    return Http.Response.text(404, "text/html; charset=UTF-8", "<html><body>Not found</body></html>");
                }
                StringBuilder files = new StringBuilder();
                for (String id : rec.list("files")) {
                    files.append("<p><a href=\"/g/file/download?id=").append(id).append("\">")
                            .append(Xml.esc(s.get("file", id).get("name"))).append("</a></p>");
                }
                String key = item[2] + ":" + rec.id();
                for (Store.Rec c : s.where("webcomment", "page", key)) {
                    files.append("<p>").append(Xml.esc(s.userName(c.get("user")) + ": " + c.get("text") + " " + c.list("files"))).append("</p>");
                }
                String here = r.origin() + r.path + "?" + r.query;
                files.append("<p><a href=\"kunai://cybozubrowser/addcomment?PostURL=")
                        .append(URLEncoder.encode(r.origin() + "/g/comment?page=" + key, StandardCharsets.UTF_8)).append("&amp;RedirectURL=")
                        .append(URLEncoder.encode(here, StandardCharsets.UTF_8)).append("&amp;CSRFTicketName=csrf_ticket&amp;CSRFTicketValue=")
                        .append(r.cookie("SESSID")).append("&amp;CommentFieldName=comment&amp;AttachFileName=file&amp;AddAttachment=True\">Comment</a></p>");
                return page(rec.get(item[3]), "<p>" + Xml.esc(rec.get(item[4])).replace("&#10;", "<br>") + "</p>" + files);
            }
        }
        StringBuilder list = new StringBuilder("<ul>");
        for (Store.Rec n : s.where("notification", "user", userId)) {
            if (!n.is("is_history")) {
                list.append("<li><a href=\"").append(Xml.esc(n.get("url"))).append("\">").append(Xml.esc(n.get("subject")))
                        .append("</a> (").append(Xml.esc(s.userName(n.get("sender")))).append(")</li>");
            }
        }
        return page(s.userName(userId) + ": " + r.path, list.append("</ul>").toString());
    }

    /**
     * The comment form's post (multipart/form-data): comment text and attached files under the
     * page's item, by the user of the login fields and the session's ticket. Answers status 0, or
     * an error detail.
     */
    private static Http.Response comment(Store s, Http.Request r, String page) {
        Map<String, String> form = new java.util.LinkedHashMap<>();
        java.util.List<String> files = new java.util.ArrayList<>();
        String type = r.header("Content-Type");
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(part);
            if (head > 0 && m.find()) {
                String value = new String(part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                if (m.group(3) != null) {
                    files.add(m.group(3));
                } else {
                    form.put(m.group(1), value);
                }
            }
        }
        Store.Rec user = s.userByLogin(form.getOrDefault("_account", ""));
        if (user == null || !user.get("password").equals(form.get("_password"))
                || !form.getOrDefault("csrf_ticket", "").equals(r.cookie("SESSID"))) {
            return Http.Response.text(200, "text/xml; charset=UTF-8", "<response><status>1</status><error_detail><code>GRN_CMMN_00105</code>"
                    + "<diagnosis>The request could not be accepted.</diagnosis><cause>The login or the ticket is not valid.</cause>"
                    + "<counter_measure>Log in again.</counter_measure></error_detail></response>");
        }
        s.add(new Store.Rec("webcomment").set("page", page).set("user", user.id()).set("text", form.getOrDefault("comment", ""))
                .setList("files", files));
        return Http.Response.text(200, "text/xml; charset=UTF-8", "<response><status>0</status></response>");
    }

    private static Http.Response page(String title, String body) {
        return Http.Response.text(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
                + Xml.esc(title) + "</title></head><body><h1>" + Xml.esc(title) + "</h1>" + body + "</body></html>");
    }
}
