// Stand-in for the groupware server: the Message actions (folders, threads with addressees, follows, drafts, confirmation, search).
package stub.server;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A "thread" record: creator, created, modifier, modified, subject, body, html_body, confirm,
 * draft, to (addressee ids), confirmed and deleted (addressee ids), files. "mfollow": thread,
 * number, user, text, html_text, date, files. "mfolder": owner, type (root, received, sent,
 * draft, trash, user_folder), name, order, description, parent, threads (user folders only).
 * A user's system folders are made when first needed; which threads a system folder holds is
 * worked out from the threads.
 */
final class MessageActions {

    private static final String MODULE = "grn.message";
    private static final String[] SYSTEM = {"root", "received", "sent", "draft", "trash"};

    private MessageActions() {
    }

    static boolean run(StubServer.Ctx c) {
        Store s = c.s;
        Xml.Node p = c.p();
        String uid = c.uid();
        switch (c.call.action) {
            case "MessageGetProfiles":
                c.out.leaf("personal_profile", "confirm_action", c.user.get("message_confirm").isEmpty() ? "manual" : c.user.get("message_confirm"));
                c.out.leaf("system_profile", "use_html", "true");
                return true;
            case "MessageGetFolderVersions":
                c.versions("folder_item", folders(s, uid));
                return true;
            case "MessageGetFoldersById":
                for (String id : c.ids("folder_id")) {
                    Store.Rec f = s.get("mfolder", id);
                    if (f == null || !f.get("owner").equals(uid)) {
                        continue;
                    }
                    c.out.el("folder", "id", f.id(), "version", f.get("version"), "name", f.get("name"),
                            "description", f.get("description"), "order", String.valueOf(f.num("order")),
                            "folder_type", f.get("type"), "parent_folder_id", f.get("parent"));
                    for (Store.Rec t : threadsIn(s, f)) {
                        c.out.leaf("thread", "id", t.id());
                    }
                    c.out.end();
                }
                return true;
            case "MessageGetThreadVersions": {
                Instant start = Store.instant(p.attr("start"));
                List<Store.Rec> chosen = new ArrayList<>();
                for (String id : c.ids("folder_id")) {
                    Store.Rec f = s.get("mfolder", id);
                    if (f != null && f.get("owner").equals(uid)) {
                        chosen.add(f);
                    }
                }
                Set<Store.Rec> current = new LinkedHashSet<>();
                for (Store.Rec f : chosen.isEmpty() ? folders(s, uid) : chosen) {
                    for (Store.Rec t : threadsIn(s, f)) {
                        if (start == null || !Store.instant(changedAt(t)).isBefore(start)) {
                            current.add(t);
                        }
                    }
                }
                c.versions("thread_item", new ArrayList<>(current));
                return true;
            }
            case "MessageGetThreadsById":
                for (String id : new LinkedHashSet<>(c.ids("thread_id"))) {
                    Store.Rec t = s.get("thread", id);
                    if (t != null && visible(t, uid)) {
                        thread(c, t);
                    }
                }
                return true;
            case "MessageGetFollows": {
                Store.Rec t = s.need("thread", p.attr("thread_id"));
                List<Store.Rec> follows = s.where("mfollow", "thread", t.id());
                follows.sort((a, b) -> b.num("number") - a.num("number"));
                int offset = p.attr("offset").isEmpty() ? 0 : Integer.parseInt(p.attr("offset"));
                int limit = p.attr("limit").isEmpty() ? follows.size() : Integer.parseInt(p.attr("limit"));
                for (Store.Rec f : follows.subList(Math.min(offset, follows.size()), Math.min(offset + limit, follows.size()))) {
                    c.out.el("follow", "id", f.id(), "number", f.get("number"), "text", f.get("text"), "html_text", f.get("html_text"));
                    c.out.leaf("creator", "user_id", f.get("user"), "name", s.userName(f.get("user")), "date", f.get("date"));
                    files(c, f);
                    c.out.end();
                }
                return true;
            }
            case "MessageCreateThreads":
            case "MessageSaveDraftThreads":
                for (Xml.Node item : p.kids) {
                    Xml.Node node = item.child("thread");
                    boolean draft = c.call.action.equals("MessageSaveDraftThreads");
                    Store.Rec old = s.get("thread", item.attr("draft_id"));
                    boolean ownDraft = old != null && old.is("draft") && old.get("creator").equals(uid);
                    Store.Rec t = draft && ownDraft ? old : new Store.Rec("thread").set("creator", uid).set("created", Store.now());
                    if (!draft && ownDraft) {
                        // the sent draft keeps the files it holds (the app sends only new ones and remove_file_id)
                        t.setList("files", old.list("files"));
                    }
                    read(c, item, node, t);
                    t.set("draft", draft ? "true" : "false").set("modifier", uid).set("modified", Store.now());
                    s.add(t);
                    if (!draft && ownDraft) {
                        delete(s, old);
                    }
                    if (!draft) {
                        for (String to : t.list("to")) {
                            NotificationActions.notify(s, to, uid, MODULE, t.id(), "create", t.get("subject"), t.get("body"),
                                    "/g/message/view?thread=" + t.id());
                        }
                    }
                    thread(c, t);
                }
                return true;
            case "MessageModifyThreads":
                for (Xml.Node item : p.kids) {
                    Xml.Node node = item.child("thread");
                    Store.Rec t = s.need("thread", node.attr("id"));
                    if (!t.get("creator").equals(uid)) {
                        throw new Soap.Fault("GRN_MSG_00001", "Only the sender can change a message.", "", "");
                    }
                    read(c, item, node, t);
                    t.set("modifier", uid).set("modified", Store.now());
                    s.bump(t);
                    notifyOthers(s, t, uid, t.get("body"));
                    thread(c, t);
                }
                return true;
            case "MessageRemoveThreads":
                for (String id : c.ids("thread_id")) {
                    Store.Rec t = s.need("thread", id);
                    if (t.get("creator").equals(uid)) {
                        delete(s, t);
                    } else if (t.has("to", uid)) {
                        t.addTo("deleted", uid);
                        s.bump(t);
                    } else {
                        throw new Soap.Fault("GRN_MSG_00002", "This message is not yours.", "", "");
                    }
                }
                return true;
            case "MessageAddFollows":
                for (Xml.Node add : p.children("add_follow")) {
                    Store.Rec t = s.need("thread", add.attr("thread_id"));
                    if (!visible(t, uid)) {
                        throw new Soap.Fault("GRN_MSG_00002", "This message is not yours.", "", "");
                    }
                    Xml.Node node = add.child("follow");
                    int number = 0;
                    for (Store.Rec f : s.where("mfollow", "thread", t.id())) {
                        number = Math.max(number, f.num("number"));
                    }
                    Map<String, String> uploads = StubServer.uploads(c, add);
                    Store.Rec f = new Store.Rec("mfollow").set("thread", t.id()).set("number", number + 1).set("user", uid)
                            .set("text", node.attr("text")).set("html_text", node.attr("html_text")).set("date", Store.now());
                    f.setList("files", fileIds(s, node, uploads));
                    s.add(f);
                    s.bump(t);
                    notifyOthers(s, t, uid, f.get("text"));
                    thread(c, t);
                }
                return true;
            case "MessageRemoveFollows":
                for (String id : c.ids("follow_id")) {
                    Store.Rec f = s.need("mfollow", id);
                    if (!f.get("user").equals(uid)) {
                        throw new Soap.Fault("GRN_MSG_00003", "Only the writer can delete a follow.", "", "");
                    }
                    s.remove(f);
                    Store.Rec t = s.get("thread", f.get("thread"));
                    if (t != null) {
                        s.bump(t);
                    }
                }
                return true;
            case "MessageConfirmThreads":
                for (String id : c.ids("thread_id")) {
                    Store.Rec t = s.need("thread", id);
                    if (t.has("to", uid) && !t.has("confirmed", uid)) {
                        t.addTo("confirmed", uid);
                        s.bump(t);
                    }
                }
                return true;
            case "MessageSearchThreads":
                search(c);
                return true;
            case "MessageFileDownload":
                StubServer.fileContent(c, p.attr("file_id"));
                return true;
            default:
                return false;
        }
    }

    /** The user's folders, the system ones made on first use. */
    static List<Store.Rec> folders(Store s, String uid) {
        List<Store.Rec> mine = s.where("mfolder", "owner", uid);
        String root = "";
        for (int i = 0; i < SYSTEM.length; i++) {
            Store.Rec f = null;
            for (Store.Rec m : mine) {
                if (m.get("type").equals(SYSTEM[i])) {
                    f = m;
                }
            }
            if (f == null) {
                String name = SYSTEM[i].substring(0, 1).toUpperCase() + SYSTEM[i].substring(1);
                f = s.add(new Store.Rec("mfolder").set("owner", uid).set("type", SYSTEM[i]).set("name", name)
                        .set("order", i).set("parent", root));
                mine.add(f);
            }
            if (i == 0) {
                root = f.id();
            }
        }
        for (Store.Rec m : mine) {
            if (m.get("type").equals("user_folder") && m.get("parent").isEmpty()) {
                m.set("parent", root);
            }
        }
        return mine;
    }

    private static boolean visible(Store.Rec t, String uid) {
        return t.get("creator").equals(uid) || !t.is("draft") && t.has("to", uid) && !t.has("deleted", uid);
    }

    private static List<Store.Rec> threadsIn(Store s, Store.Rec folder) {
        String uid = folder.get("owner");
        List<Store.Rec> list = new ArrayList<>();
        Set<String> filed = new LinkedHashSet<>();
        for (Store.Rec f : s.where("mfolder", "owner", uid)) {
            filed.addAll(f.list("threads"));
        }
        for (Store.Rec t : s.all("thread")) {
            if (!visible(t, uid)) {
                continue;
            }
            boolean in;
            switch (folder.get("type")) {
                case "received": in = !t.is("draft") && t.has("to", uid) && !t.get("creator").equals(uid) && !filed.contains(t.id()); break;
                case "sent": in = !t.is("draft") && t.get("creator").equals(uid) && !filed.contains(t.id()); break;
                case "draft": in = t.is("draft") && t.get("creator").equals(uid); break;
                case "user_folder": in = folder.has("threads", t.id()); break;
                default: in = false;
            }
            if (in) {
                list.add(t);
            }
        }
        return list;
    }

    private static String changedAt(Store.Rec t) {
        return t.get("modified").isEmpty() ? t.get("created") : t.get("modified");
    }

    /** Applies a request thread (with its sibling uploads and remove_file_id) to t. */
    private static void read(StubServer.Ctx c, Xml.Node item, Xml.Node node, Store.Rec t) {
        t.set("subject", node.attr("subject")).set("confirm", node.attr("confirm").equals("true") ? "true" : "false");
        List<String> to = new ArrayList<>();
        for (Xml.Node a : node.children("addressee")) {
            if (!a.attr("deleted").equals("true") && c.s.user(a.attr("user_id")) != null) {
                to.add(a.attr("user_id"));
            }
        }
        if (to.isEmpty() && !c.call.action.equals("MessageSaveDraftThreads")) {
            throw new Soap.Fault("GRN_MSG_00004", "A message needs at least one addressee.", "", "");
        }
        t.setList("to", to);
        Xml.Node content = node.child("content");
        t.set("body", content.attr("body")).set("html_body", content.attr("html_body"));
        Map<String, String> uploads = StubServer.uploads(c, item);
        List<String> files = new ArrayList<>(t.list("files"));
        for (String id : fileIds(c.s, content, uploads)) {
            if (!files.contains(id)) {
                files.add(id);
            }
        }
        files.removeAll(item.texts("remove_file_id"));
        t.setList("files", files);
    }

    /** Stored ids of the file entries (metadata) under scope: uploads by their request id, else existing files. */
    static List<String> fileIds(Store s, Xml.Node scope, Map<String, String> uploads) {
        List<String> ids = new ArrayList<>();
        for (Xml.Node f : scope.all("file")) {
            if (!f.children("content").isEmpty()) {
                continue;
            }
            String id = uploads.getOrDefault(f.attr("id"), f.attr("id"));
            if (s.get("file", id) != null && !ids.contains(id)) {
                ids.add(id);
            }
        }
        for (String id : uploads.values()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static void files(StubServer.Ctx c, Store.Rec owner) {
        for (String id : owner.list("files")) {
            Store.Rec file = c.s.get("file", id);
            if (file != null) {
                c.out.leaf("file", "id", id, "name", file.get("name"), "size", String.valueOf(StubServer.fileBytes(file).length),
                        "mime_type", file.get("mime"));
            }
        }
    }

    private static void notifyOthers(Store s, Store.Rec t, String actor, String text) {
        Set<String> users = new LinkedHashSet<>(t.list("to"));
        users.add(t.get("creator"));
        for (String u : users) {
            if (!t.has("deleted", u)) {
                NotificationActions.notify(s, u, actor, MODULE, t.id(), "update", t.get("subject"), text, "/g/message/view?thread=" + t.id());
            }
        }
    }

    private static void delete(Store s, Store.Rec t) {
        for (Store.Rec f : s.where("mfollow", "thread", t.id())) {
            s.remove(f);
        }
        for (Store.Rec folder : s.all("mfolder")) {
            folder.removeFrom("threads", t.id());
        }
        s.remove(t);
    }

    /** The thread as the user sees it; follows only as id/number (their details come from MessageGetFollows). */
    private static void thread(StubServer.Ctx c, Store.Rec t) {
        Store s = c.s;
        String uid = c.uid();
        c.out.el("thread", "id", t.id(), "version", t.get("version"), "subject", t.get("subject"),
                "confirm", t.is("confirm") ? "true" : "false",
                "is_draft", t.is("draft") ? "true" : "false");
        c.out.leaf("content", "body", t.get("body"), "html_body", t.get("html_body").isEmpty() ? null : t.get("html_body"));
        for (String to : t.list("to")) {
            c.out.leaf("addressee", "user_id", to, "name", s.userName(to), "deleted", t.has("deleted", to) ? "true" : "false",
                    "confirmed", t.has("confirmed", to) ? "true" : "false");
        }
        files(c, t);
        for (Store.Rec f : s.where("mfollow", "thread", t.id())) {
            c.out.leaf("follow", "id", f.id(), "number", f.get("number"));
        }
        for (Store.Rec f : folders(s, uid)) {
            if (threadsIn(s, f).contains(t)) {
                c.out.leaf("folder", "id", f.id());
            }
        }
        c.out.leaf("creator", "user_id", t.get("creator"), "name", s.userName(t.get("creator")), "date", t.get("created"));
        String modifier = t.get("modifier").isEmpty() ? t.get("creator") : t.get("modifier");
        c.out.leaf("modifier", "user_id", modifier, "name", s.userName(modifier), "date", changedAt(t));
        c.out.end();
    }

    private static void search(StubServer.Ctx c) {
        Store s = c.s;
        Xml.Node p = c.p();
        String text = p.attr("text").toLowerCase();
        Instant start = Store.instant(p.attr("start"));
        Instant end = Store.instant(p.attr("end"));
        List<Store.Rec> scope = new ArrayList<>();
        Store.Rec folder = s.get("mfolder", p.attr("folder_id"));
        for (Store.Rec f : folders(s, c.uid())) {
            if (folder == null || f == folder || p.attr("search_sub_folders").equals("true") && f.get("parent").equals(folder.id())) {
                scope.add(f);
            }
        }
        Set<Store.Rec> found = new LinkedHashSet<>();
        for (Store.Rec f : scope) {
            for (Store.Rec t : threadsIn(s, f)) {
                Instant at = Store.instant(changedAt(t));
                if (start != null && at.isBefore(start) || end != null && at.isAfter(end)) {
                    continue;
                }
                StringBuilder hay = new StringBuilder();
                if (p.attr("title_search").equals("true")) {
                    hay.append(t.get("subject")).append('\n');
                }
                if (p.attr("body_search").equals("true")) {
                    hay.append(t.get("body")).append('\n');
                }
                if (p.attr("from_search").equals("true")) {
                    hay.append(s.userName(t.get("creator"))).append('\n');
                }
                if (p.attr("addressee_search").equals("true")) {
                    for (String to : t.list("to")) {
                        hay.append(s.userName(to)).append('\n');
                    }
                }
                if (p.attr("follow_search").equals("true")) {
                    for (Store.Rec fo : s.where("mfollow", "thread", t.id())) {
                        hay.append(fo.get("text")).append('\n');
                    }
                }
                if (text.isEmpty() || hay.toString().toLowerCase().contains(text)) {
                    found.add(t);
                }
            }
        }
        for (Store.Rec t : found) {
            thread(c, t);
        }
    }
}
