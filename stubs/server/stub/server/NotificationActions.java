// Stand-in for the groupware server: the Notification actions, and the notifications other modules' writes leave for a user.
package stub.server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

final class NotificationActions {

    private NotificationActions() {
    }

    /**
     * Leaves (or renews) the notification of item for user, unread, from the acting user. The
     * actor gets none about his own action.
     */
    static void notify(Store s, String userId, String actorId, String module, String item, String status,
            String subject, String abstractText, String url) {
        if (userId.equals(actorId) || s.user(userId) == null) {
            return;
        }
        Store.Rec n = find(s, userId, module, item);
        if (n == null) {
            n = new Store.Rec("notification").set("user", userId).set("module", module).set("item", item);
        } else if (status.equals("create")) {
            status = n.get("status").equals("create") ? "create" : "update";
        }
        n.set("status", status).set("is_history", "false").set("read", "").set("receive", Store.now())
                .set("subject", subject).set("abstract", abstractText).set("sender", actorId)
                .set("url", url);
        s.add(n);
    }

    static Store.Rec find(Store s, String userId, String module, String item) {
        for (Store.Rec n : s.where("notification", "user", userId)) {
            if (n.get("module").equals(module) && n.get("item").equals(item)) {
                return n;
            }
        }
        return null;
    }

    static boolean run(StubServer.Ctx c) {
        Store s = c.s;
        switch (c.call.action) {
            case "NotificationGetNotificationVersions":
            case "NotificationGetNotificationHistoryVersions": {
                boolean history = c.call.action.endsWith("HistoryVersions");
                String module = c.p().attr("module_id");
                Instant start = Store.instant(c.p().attr("start"));
                List<Store.Rec> current = new ArrayList<>();
                for (Store.Rec n : s.where("notification", "user", c.uid())) {
                    if (n.get("module").equals(module) && (start == null || !n.is("is_history")
                            || !Store.instant(n.get("receive")).isBefore(start))) {
                        current.add(n);
                    }
                }
                String tag = history ? "notification_history_item" : "notification_item";
                List<Store.Rec> held = new ArrayList<>();
                for (Xml.Node item : c.p().all("notification_item")) {
                    Xml.Node key = item.child("notification_id");
                    if (key.attr("item").isEmpty()) {
                        continue;
                    }
                    Store.Rec n = find(s, c.uid(), key.attr("module_id"), key.attr("item"));
                    if (n == null || !current.contains(n)) {
                        write(c, tag, item.attr("version"), "remove", key.attr("module_id"), key.attr("item"));
                    } else {
                        held.add(n);
                        if (!item.attr("version").equals(n.get("version"))) {
                            write(c, tag, n.get("version"), "modify", module, n.get("item"));
                        }
                    }
                }
                for (Store.Rec n : current) {
                    if (!held.contains(n)) {
                        write(c, tag, n.get("version"), "add", module, n.get("item"));
                    }
                }
                return true;
            }
            case "NotificationGetNotificationsById":
            case "NotificationConfirmNotification":
                for (Xml.Node key : c.p().all("notification_id")) {
                    Store.Rec n = find(s, c.uid(), key.attr("module_id"), key.attr("item"));
                    if (n == null) {
                        continue;
                    }
                    if (c.call.action.equals("NotificationConfirmNotification") && !n.is("is_history")) {
                        n.set("is_history", "true").set("read", Store.now());
                        s.bump(n);
                    }
                    notification(c, n);
                }
                return true;
            default:
                return false;
        }
    }

    private static void write(StubServer.Ctx c, String tag, String version, String operation, String module, String item) {
        c.out.el(tag, "version", version, "operation", operation).leaf("notification_id", "module_id", module, "item", item).end();
    }

    private static void notification(StubServer.Ctx c, Store.Rec n) {
        String origin = c.http.origin();
        String url = n.get("url").startsWith("/") ? origin + n.get("url") : n.get("url");
        c.out.leaf("notification", "module_id", n.get("module"), "item", n.get("item"), "status", n.get("status"),
                "is_history", n.is("is_history") ? "true" : "false", "version", n.get("version"),
                "read_datetime", n.get("read"), "receive_datetime", n.get("receive"), "subject", n.get("subject"),
                "abstract", n.get("abstract"), "sender_name", c.s.userName(n.get("sender")), "sender_id", n.get("sender"),
                "attached", n.is("attached") ? "true" : "false", "subject_url", url, "abstract_url", url,
                "sender_url", origin + "/g/user/view?id=" + n.get("sender"));
    }
}
