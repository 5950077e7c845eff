// Stand-in for the groupware server: the JSON calls (connection-type probe, token/login with password change, logout, push device keys, access report).
package stub.server;

import java.util.Map;

/**
 * On-premise variant (default): /api/auth/getToken.json answers 404, which is how the client
 * tells an on-premise server, and the REST API is absent. Cloud variant ("cloud" flag or
 * "server variant=cloud"): getToken.json hands out a request token with a JSESSIONID session
 * cookie; login.json checks user and password against the store and, with newPassword, changes
 * the password and clears the user's expired flag; key/add.json and key/delete.json keep the
 * user's push device keys. Every successful reply sets the session cookie (the push client needs
 * a Set-Cookie header on each). Failures: {"success":false,"code":…,"message":…,"errors":{…}}.
 */
final class Rest {

    private Rest() {
    }

    static Http.Response handle(Store s, Http.Request r) {
        if (r.path.equals("/api/m")) {
            Store.Rec report = new Store.Rec("access_report");
            report.a.putAll(r.params(false));
            s.add(report.set("received", Store.now()));
            return Http.Response.text(200, "text/plain; charset=UTF-8", "OK");
        }
        if (!s.server.getOrDefault("variant", "onpremise").equals("cloud")) {
            return Http.Response.text(404, "text/html; charset=UTF-8", "<html><body>Not Found</body></html>");
        }
        Object body;
        try {
            body = Json.parse(r.text());
        } catch (RuntimeException e) {
            return fail(400, "INVALID_JSON", "The request body is not JSON.", null);
        }
        String session = r.cookie("JSESSIONID");
        switch (r.path) {
            case "/api/auth/getToken.json": {
                if (!s.sessions.containsKey(session)) {
                    session = BaseActions.newSession(s, "");
                }
                String token = BaseActions.newSession(s, "").substring(0, 24);
                s.tokens.put(token, session);
                return ok(session, Json.obj("token", token));
            }
            case "/api/auth/login.json": {
                String token = r.header("X-Cybozu-RequestToken");
                if (!s.tokens.containsKey(token)) {
                    return fail(400, "INVALID_TOKEN", "The request token is not valid.", null);
                }
                session = s.tokens.remove(token);
                Store.Rec user = s.userByLogin(Json.str(body, "username"));
                if (user == null || !user.get("password").equals(Json.str(body, "password"))) {
                    return fail(401, "SLASH_LO02", "The login name or the password is wrong.", null);
                }
                if (user.is("locked")) {
                    return fail(403, "ACCOUNT_LOCKED", "The account is locked.", null);
                }
                String newPassword = Json.str(body, "newPassword");
                if (!newPassword.isEmpty()) {
                    if (!newPassword.equals(Json.str(body, "retypePassword"))) {
                        return fail(400, "PASSWORD_MISMATCH", "The new passwords differ.", "retypePassword");
                    }
                    user.set("password", newPassword).set("expired", "");
                    s.bump(user);
                } else if (user.is("expired")) {
                    return fail(403, "CB_PE01", "The password has expired.", "newPassword");
                }
                s.sessions.remove(session);
                session = BaseActions.newSession(s, user.id());
                String requestToken = BaseActions.newSession(s, "").substring(0, 24);
                s.tokens.put(requestToken, session);
                return ok(session, Json.obj("requestToken", requestToken));
            }
            case "/api/auth/logout.json":
                s.sessions.remove(session);
                return ok(BaseActions.newSession(s, ""), "{}");
            case "/api/m/key/add.json":
            case "/api/m/key/delete.json": {
                String userId = s.sessions.get(session);
                String requestToken = Json.str(body, "__REQUEST_TOKEN__");
                if (userId == null || userId.isEmpty() || !session.equals(s.tokens.get(requestToken))) {
                    return fail(401, "SLASH_LO01", "Log in first.", null);
                }
                Store.Rec user = s.user(userId);
                String key = Json.str(body, "deviceKey");
                if (key.isEmpty()) {
                    return fail(400, "INVALID_KEY", "deviceKey is missing.", "deviceKey");
                }
                boolean known = user.has("device_keys", key);
                if (r.path.endsWith("add.json")) {
                    if (known) {
                        return fail(400, "SLASH_US04", "The device key is already registered.", "deviceKey");
                    }
                    user.addTo("device_keys", key);
                } else {
                    if (!known) {
                        return fail(400, "NOT_FOUND", "The device key is not registered.", "deviceKey");
                    }
                    user.removeFrom("device_keys", key);
                }
                return ok(session, "{}");
            }
            default:
                return fail(404, "NOT_FOUND", "No such API.", null);
        }
    }

    private static Http.Response ok(String session, String result) {
        return Http.Response.text(200, "application/json; charset=UTF-8", Json.obj("success", true, "result", Json.raw(result)))
                .header("Set-Cookie", "JSESSIONID=" + session + "; path=/; HttpOnly");
    }

    private static Http.Response fail(int status, String code, String message, String field) {
        Object errors = field == null ? Map.of() : Map.of(field, Map.of("messages", java.util.List.of(message)));
        return Http.Response.text(status, "application/json; charset=UTF-8",
                Json.obj("success", false, "code", code, "message", message, "errors", errors));
    }
}
