// Stand-in for the groupware server: the plain web pages the in-app browser opens (login form, mobile start page, item pages).
package stub.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Pages need the session cookie SESSID that UtilLogin (or the login form) hands out; without it
 * they redirect to /login. Item pages are addressed as the notifications' URLs are:
 * /g/schedule/view?event=ID, /g/message/view?thread=ID, /g/mail/view?mail=ID,
 * /g/workflow/view?request=ID, /g/user/view?id=ID; every other path shows the user's unread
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
            String target = r.path + (r.query.isEmpty() ? "" : "?" + r.query);
            return Http.Response.text(302, null, "").header("Location", "/login?redirect=" + URLEncoder.encode(target, StandardCharsets.UTF_8));
        }
        Map<String, String> q = r.params(false);
        String[][] items = {{"/g/schedule/view", "event", "event", "title", "memo"},
            {"/g/message/view", "thread", "thread", "subject", "body"}, {"/g/mail/view", "mail", "mail", "subject", "body"},
            {"/g/workflow/view", "request", "wfrequest", "name", "items"}, {"/g/user/view", "id", "user", "name", "email"}};
        for (String[] item : items) {
            if (r.path.equals(item[0])) {
                Store.Rec rec = s.get(item[2], q.get(item[1]));
                if (rec == null) {
                    return Http.Response.text(404, "text/html; charset=UTF-8", "<html><body>Not found</body></html>");
                }
                return page(rec.get(item[3]), "<p>" + Xml.esc(rec.get(item[4])).replace("&#10;", "<br>") + "</p>");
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

    private static Http.Response page(String title, String body) {
        return Http.Response.text(200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>"
                + Xml.esc(title) + "</title></head><body><h1>" + Xml.esc(title) + "</h1>" + body + "</body></html>");
    }
}
