// Stand-in for the groupware server: the Base and Util actions (login, users, organizations, my groups, calendar, time zones, applications).
package stub.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

final class BaseActions {

    private BaseActions() {
    }

    static boolean run(StubServer.Ctx c) {
        Store s = c.s;
        switch (c.call.action) {
            case "UtilLogin": {
                String login = c.p().child("login_name").text();
                Store.Rec user = s.userByLogin(login);
                if (user == null || !user.get("password").equals(c.p().child("password").text())) {
                    throw new Soap.Fault("FW00007", "The login name or the password is wrong.", "", "");
                }
                String session = newSession(s, user.id());
                c.out.text("cookie", "SESSID=" + session + "; path=/");
                c.replyHeaders.add(new String[] {"Set-Cookie", "SESSID=" + session + "; path=/; HttpOnly"});
                return true;
            }
            case "BaseGetUsersByLoginName":
                for (String login : c.ids("login_name")) {
                    Store.Rec user = s.userByLogin(login);
                    if (user != null) {
                        user(c, user);
                    }
                }
                return true;
            case "BaseGetUserVersions":
                c.versions("user_item", s.all("user"));
                return true;
            case "BaseGetUsersById":
                for (String id : c.ids("user_id")) {
                    Store.Rec user = s.user(id);
                    if (user != null) {
                        user(c, user);
                    }
                }
                return true;
            case "BaseGetOrganizationVersions":
                c.versions("organization_item", s.all("organization"));
                return true;
            case "BaseGetOrganizationsById":
                for (String id : c.ids("organization_id")) {
                    Store.Rec org = s.get("organization", id);
                    if (org == null) {
                        continue;
                    }
                    c.out.el("organization", "key", org.id(), "name", org.get("name"), "version", org.get("version"),
                            "order", org.get("order"), "description", org.get("description"));
                    for (String child : org.list("children")) {
                        c.out.leaf("organization", "key", child);
                    }
                    c.out.el("members");
                    for (String member : org.list("members")) {
                        c.out.leaf("user", "id", member);
                    }
                    c.out.end().end();
                }
                return true;
            case "BaseGetMyGroupVersions":
                c.versions("my_group_item", s.where("mygroup", "owner", c.uid()));
                return true;
            case "BaseGetMyGroupsById":
                for (String id : c.ids("my_group_id")) {
                    Store.Rec group = s.get("mygroup", id);
                    if (group == null || !group.get("owner").equals(c.uid())) {
                        continue;
                    }
                    c.out.el("my_group", "key", group.id(), "name", group.get("name"), "version", group.get("version"),
                            "order", group.get("order"), "description", group.get("description"));
                    for (String member : group.list("members")) {
                        c.out.text("belong_member", member);
                    }
                    for (String facility : group.list("facilities")) {
                        c.out.text("belong_facility", facility);
                    }
                    c.out.end();
                }
                return true;
            case "BaseGetCalendarEvents":
                for (Store.Rec day : s.all("calendar")) {
                    c.out.leaf("calendar_event", "date", day.get("date"), "content", day.get("content"), "type", day.get("type"));
                }
                return true;
            case "BaseGetTimezoneVersion":
                c.out.text("timezone_version", s.server.getOrDefault("timezone_version", "1"));
                return true;
            case "BaseGetRegionsList":
                for (Store.Rec region : s.all("region")) {
                    c.out.el("region", "name", region.get("name"));
                    for (String city : region.list("cities")) {
                        c.out.leaf("city", "name", city);
                    }
                    c.out.end();
                }
                return true;
            case "BaseGetApplicationStatus":
                for (Store.Rec app : s.all("application")) {
                    c.out.leaf("application", "code", app.get("code"), "status", app.is("active") ? "active" : "deactive");
                }
                return true;
            case "BaseGetApplicationInformation":
                for (Store.Rec app : s.all("application")) {
                    if (!app.is("active")) {
                        continue;
                    }
                    c.out.el("application", "id", app.get("code"), "name", app.get("name"), "browser_type", app.get("browser_type"),
                            "url", app.get("url"), "notification", app.get("notification"), "available_feature", app.get("feature"));
                    for (String type : new String[] {"normal", "small", "notifilter"}) {
                        c.out.leaf("icon", "type", type, "url", "/img/app/" + app.get("icon") + ".png");
                    }
                    for (String tag : app.list("tags")) {
                        c.out.text("tag", tag);
                    }
                    c.out.end();
                }
                return true;
            case "BaseGetFrequentOrganizations":
                for (String id : c.user.list("frequent_orgs")) {
                    c.out.text("organization_id", id);
                }
                return true;
            case "BaseGetFrequentUsers":
                for (String id : c.user.list("frequent_users")) {
                    c.out.text("user_id", id);
                }
                return true;
            default:
                return false;
        }
    }

    static void user(StubServer.Ctx c, Store.Rec user) {
        List<String> orgs = new ArrayList<>();
        for (Store.Rec org : c.s.all("organization")) {
            if (org.has("members", user.id())) {
                orgs.add(org.id());
            }
        }
        c.out.leaf("user", "key", user.id(), "version", user.get("version"), "order", user.get("order"),
                "login_name", user.get("login"), "name", user.get("name"), "status", "0", "reading", user.get("reading"),
                "phone", user.get("phone"), "title", user.get("title"),
                "primary_organization", orgs.isEmpty() ? "" : orgs.get(0), "url", user.get("url"),
                "email", user.get("email"), "description", user.get("description"));
    }

    static String newSession(Store s, String userId) {
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String session = HexFormat.of().formatHex(random);
        s.sessions.put(session, userId);
        return session;
    }
}
