// Stand-in for the groupware server: the Mail actions (accounts and folders, mails, send/reply/forward with delivery, drafts, move, remove, read receipts, search).
package stub.server;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * "maccount": owner, email, name, server_id, username. "mailfolder": account, type (inbox, sent,
 * draft, trash, folder), name, order, subscribe. "mail": account, folder (folder id), subject,
 * body, date, from and to/cc/bcc/dnt ("Name &lt;address&gt;", ";"-separated), draft, sent, dn
 * (is_sent_disposition_notification: "0" while a read receipt is asked for), answered,
 * forwarded, files. A mail sent to an address of a stand-in account is delivered to that
 * account's inbox. A body is answered with CRLF line ends, as mail has them.
 */
final class MailActions {

    private static final String MODULE = "grn.mail";
    private static final String[] SYSTEM = {"inbox", "sent", "draft", "trash"};
    private static final Pattern ADDRESS = Pattern.compile("\\s*(.*?)\\s*<([^>]*)>\\s*|\\s*([^<>]+?)\\s*");

    private MailActions() {
    }

    static boolean run(StubServer.Ctx c) {
        Store s = c.s;
        Xml.Node p = c.p();
        switch (c.call.action) {
            case "MailGetProfiles":
                c.out.leaf("system_profile", "disable_mail_client", "false", "check_new_mail_at_login", "false");
                c.out.leaf("limit", "total_kb", "0", "receive_kb", "0", "send_kb", "0");
                c.out.leaf("authority", "allow_account_modification", "true", "allow_store_on_server", "true",
                        "allow_new_mail_check", "true", "allow_collective_reception", "true", "allow_send_markup_body", "true",
                        "allow_display_markup_image", "true", "allow_message_disposition_notification", "true",
                        "allow_status", "true", "allow_history", "true");
                c.out.leaf("personal_profile", "show_preview", "true", "send_charset", "UTF-8", "use_trash", useTrash(c) ? "true" : "false",
                        "use_status", "true", "use_message_disposition_notification", "true",
                        "reply_message_disposition_notification", "manual");
                for (Store.Rec a : s.where("maccount", "owner", c.uid())) {
                    c.out.leaf("from_name", "account_id", a.id(), "name", a.get("name"));
                }
                return true;
            case "MailGetAccountVersions":
                c.versions("account_item", s.where("maccount", "owner", c.uid()));
                return true;
            case "MailGetAccountsById":
                for (String id : c.ids("account_id")) {
                    Store.Rec a = s.get("maccount", id);
                    if (a == null || !a.get("owner").equals(c.uid())) {
                        continue;
                    }
                    c.out.leaf("account", "key", a.id(), "version", a.get("version"), "server_id", a.get("server_id"),
                            "email", a.get("email"), "user_id", c.uid(), "username", a.get("username"), "password", "");
                    c.out.el("mailbox", "account", a.id());
                    for (Store.Rec f : folders(s, a)) {
                        c.out.leaf(f.get("type"), "key", f.id(), "subscribe", f.get("subscribe").isEmpty() ? "true" : f.get("subscribe"),
                                "name", f.get("name"), "order", f.get("order"));
                    }
                    c.out.end();
                }
                return true;
            case "MailGetMailVersions": {
                Instant start = Store.instant(p.attr("start"));
                List<Store.Rec> current = new ArrayList<>();
                for (String folderId : c.ids("folder_id")) {
                    Store.Rec folder = s.get("mailfolder", folderId);
                    if (folder == null || !owns(c, folder.get("account"))) {
                        continue;
                    }
                    for (Store.Rec m : s.where("mail", "folder", folderId)) {
                        if (start == null || !Instant.parse(m.get("date")).isBefore(start)) {
                            current.add(m);
                        }
                    }
                }
                c.versions("mail_item", current);
                return true;
            }
            case "MailGetMailsById":
                for (String id : new LinkedHashSet<>(c.ids("mail_id"))) {
                    mail(c, mine(c, id));
                }
                return true;
            case "MailSendMails":
            case "MailReplyMails":
            case "MailForwardMails":
            case "MailSaveDraftMails":
                for (Xml.Node item : p.kids) {
                    if (!item.children("mail").isEmpty()) {
                        mail(c, send(c, item));
                    }
                }
                return true;
            case "MailRemoveMails":
                for (String id : c.ids("mail_id")) {
                    Store.Rec m = mine(c, id);
                    Store.Rec folder = s.get("mailfolder", m.get("folder"));
                    if (useTrash(c) && !folder.get("type").equals("trash")) {
                        m.set("folder", system(s, s.get("maccount", m.get("account")), "trash").id());
                        s.bump(m);
                    } else {
                        s.remove(m);
                    }
                }
                return true;
            case "MailMoveMailsToOtherFolder":
                for (Xml.Node op : p.children("operation")) {
                    Store.Rec m = mine(c, op.attr("mail_id"));
                    Store.Rec folder = s.need("mailfolder", op.attr("folder_id"));
                    if (!folder.get("account").equals(m.get("account"))) {
                        throw new Soap.Fault("GRN_MAIL_00002", "A mail moves only within its account.", "", "");
                    }
                    m.set("folder", folder.id());
                    s.bump(m);
                    mail(c, m);
                }
                return true;
            case "MailOpenDispositionNotifications":
                for (Xml.Node op : p.children("operation")) {
                    Store.Rec m = mine(c, op.attr("mail_id"));
                    if (m.get("dn").equals("0")) {
                        m.set("dn", "1");
                        s.bump(m);
                        if (op.attr("type").equals("open")) {
                            Store.Rec account = s.get("maccount", m.get("account"));
                            Store.Rec receipt = new Store.Rec("mail").set("account", account.id())
                                    .set("folder", system(s, account, "sent").id()).set("subject", "Read: " + m.get("subject"))
                                    .set("body", "Your mail \"" + m.get("subject") + "\" was opened.").set("date", Store.now())
                                    .set("from", account.get("name") + " <" + account.get("email") + ">").set("to", m.get("dnt"))
                                    .set("sent", "true").set("dn", "1");
                            s.add(receipt);
                            deliver(c, receipt);
                        }
                    }
                    mail(c, m);
                }
                return true;
            case "MailSearchMails":
                search(c);
                return true;
            case "MailFileDownload": {
                Store.Rec m = s.get("mail", p.attr("file_id"));
                if (s.get("file", p.attr("file_id")) == null && m != null && owns(c, m.get("account"))) {
                    c.out.el("file", "id", m.id(), "name", m.id() + ".eml", "mime_type", "message/rfc822")
                            .text("content", Base64.getEncoder().encodeToString(source(m).getBytes(StandardCharsets.UTF_8))).end();
                } else {
                    StubServer.fileContent(c, p.attr("file_id"));
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** Resolves the folder names of the data file ("inbox", …) to folder ids and sets the matching flags. */
    static void prepare(Store s) {
        for (Store.Rec m : s.all("mail")) {
            String folder = m.get("folder");
            if (java.util.Arrays.asList(SYSTEM).contains(folder)) {
                m.set("folder", system(s, s.need("maccount", m.get("account")), folder).id());
                m.set("sent", folder.equals("sent") ? "true" : m.get("sent")).set("draft", folder.equals("draft") ? "true" : m.get("draft"));
            }
        }
    }

    private static boolean useTrash(StubServer.Ctx c) {
        return !c.user.get("mail_use_trash").equals("false");
    }

    private static boolean owns(StubServer.Ctx c, String accountId) {
        Store.Rec a = c.s.get("maccount", accountId);
        return a != null && a.get("owner").equals(c.uid());
    }

    /** The user's mail, or a fault (the client drops its copy of a mail it cannot fetch). */
    private static Store.Rec mine(StubServer.Ctx c, String id) {
        Store.Rec m = c.s.get("mail", id);
        if (m == null || !owns(c, m.get("account"))) {
            // not the "nothing to return" code GRN_CMMN_00004, which the client lets pass
            throw new Soap.Fault("MAIL_NOT_FOUND", "The mail " + id + " does not exist.", "It was deleted.", "Synchronize again.");
        }
        return m;
    }

    /** The account's folders, the system ones made on first use. */
    static List<Store.Rec> folders(Store s, Store.Rec account) {
        List<Store.Rec> list = new ArrayList<>();
        for (String type : SYSTEM) {
            list.add(system(s, account, type));
        }
        for (Store.Rec f : s.where("mailfolder", "account", account.id())) {
            if (f.get("type").equals("folder")) {
                list.add(f);
            }
        }
        return list;
    }

    static Store.Rec system(Store s, Store.Rec account, String type) {
        for (Store.Rec f : s.where("mailfolder", "account", account.id())) {
            if (f.get("type").equals(type)) {
                return f;
            }
        }
        String name = type.substring(0, 1).toUpperCase() + type.substring(1);
        return s.add(new Store.Rec("mailfolder").set("account", account.id()).set("type", type).set("name", name)
                .set("order", java.util.Arrays.asList(SYSTEM).indexOf(type)).set("subscribe", "true"));
    }

    /** Sends, replies, forwards or saves a draft from one request item. */
    private static Store.Rec send(StubServer.Ctx c, Xml.Node item) {
        Store s = c.s;
        String action = c.call.action;
        Store.Rec account = s.need("maccount", item.attr("account_id"));
        if (!account.get("owner").equals(c.uid())) {
            throw new Soap.Fault("GRN_MAIL_00001", "This mail account is not yours.", "", "");
        }
        Xml.Node node = item.child("mail");
        Store.Rec draft = s.get("mail", item.attr("draft_id"));
        boolean ownDraft = draft != null && draft.is("draft") && draft.get("account").equals(account.id());
        boolean saving = action.equals("MailSaveDraftMails");
        Store.Rec m = saving && ownDraft ? draft : new Store.Rec("mail");
        m.set("account", account.id()).set("subject", node.attr("subject")).set("body", node.attr("body"))
                .set("date", Store.now()).set("from", account.get("name") + " <" + account.get("email") + ">")
                .set("to", addresses(node, "to")).set("cc", addresses(node, "cc")).set("bcc", addresses(node, "bcc"))
                .set("dnt", addresses(node, "disposition_notification_to"))
                .set("draft", saving ? "true" : "false").set("sent", saving ? "false" : "true").set("dn", "1")
                .set("folder", system(s, account, saving ? "draft" : "sent").id());
        if (m.get("to").isEmpty() && m.get("cc").isEmpty() && m.get("bcc").isEmpty() && !saving) {
            throw new Soap.Fault("GRN_MAIL_00003", "A mail needs a recipient.", "", "");
        }
        Map<String, String> uploads = StubServer.uploads(c, item);
        List<String> files = MessageActions.fileIds(s, node, uploads);
        files.removeAll(item.texts("remove_file_id"));
        m.setList("files", files);
        s.add(m);
        Store.Rec original = action.equals("MailReplyMails") ? s.get("mail", node.attr("key"))
                : action.equals("MailForwardMails") ? s.get("mail", item.attr("mail_id")) : null;
        if (original != null && owns(c, original.get("account"))) {
            original.set(action.equals("MailReplyMails") ? "answered" : "forwarded", "true");
            s.bump(original);
        }
        if (!saving) {
            if (ownDraft) {
                s.remove(draft);
            }
            deliver(c, m);
        }
        return m;
    }

    private static String addresses(Xml.Node mail, String tag) {
        List<String> list = new ArrayList<>();
        for (Xml.Node a : mail.children(tag)) {
            list.add((a.attr("name").isEmpty() ? "" : a.attr("name") + " ") + "<" + a.attr("address") + ">");
        }
        return String.join("; ", list);
    }

    /** [name, address] pairs of a stored address list. */
    private static List<String[]> parse(String list) {
        List<String[]> pairs = new ArrayList<>();
        for (String part : list.split(";")) {
            Matcher matcher = ADDRESS.matcher(part);
            if (!part.isBlank() && matcher.matches()) {
                pairs.add(matcher.group(2) != null ? new String[] {matcher.group(1), matcher.group(2)}
                        : new String[] {"", matcher.group(3)});
            }
        }
        return pairs;
    }

    /** Copies the mail into the inbox of every stand-in account it is addressed to. */
    private static void deliver(StubServer.Ctx c, Store.Rec m) {
        Store s = c.s;
        List<String[]> to = parse(m.get("to"));
        to.addAll(parse(m.get("cc")));
        to.addAll(parse(m.get("bcc")));
        for (String[] address : to) {
            for (Store.Rec account : s.all("maccount")) {
                if (account.get("email").equalsIgnoreCase(address[1])) {
                    Store.Rec copy = m.copy("").set("account", account.id()).set("folder", system(s, account, "inbox").id())
                            .set("sent", "false").set("draft", "false").set("bcc", "")
                            .set("dn", m.get("dnt").isEmpty() ? "1" : "0").set("answered", "").set("forwarded", "");
                    s.add(copy);
                    NotificationActions.notify(s, account.get("owner"), c.uid(), MODULE, copy.id(), "create",
                            copy.get("subject"), copy.get("body"), "/g/mail/view?mail=" + copy.id());
                }
            }
        }
    }

    private static void mail(StubServer.Ctx c, Store.Rec m) {
        String source = source(m);
        c.out.el("mail", "key", m.id(), "version", m.get("version"), "subject", m.get("subject"), "body", m.get("body").replaceAll("\r?\n", "\r\n"),
                "folder_key", m.get("folder"), "date", m.get("date"), "size", String.valueOf(source.length()),
                "is_draft", m.is("draft") ? "true" : "false", "is_sent", m.is("sent") ? "true" : "false",
                "is_sent_disposition_notification", m.get("dn").isEmpty() ? "1" : m.get("dn"));
        for (String[] tag : new String[][] {{"from", "from"}, {"to", "to"}, {"cc", "cc"}, {"bcc", "bcc"}, {"dnt", "disposition_notification_to"}}) {
            for (String[] a : parse(m.get(tag[0]))) {
                c.out.leaf(tag[1], "name", a[0], "address", a[1]);
            }
        }
        c.out.leaf("source", "id", m.id(), "size", String.valueOf(source.length()));
        for (String id : m.list("files")) {
            Store.Rec file = c.s.get("file", id);
            if (file != null) {
                c.out.leaf("file", "id", id, "name", file.get("name"), "size", String.valueOf(StubServer.fileBytes(file).length),
                        "mime_type", file.get("mime"));
            }
        }
        c.out.end();
    }

    /** A plain RFC 822 text of the mail. */
    private static String source(Store.Rec m) {
        return "From: " + m.get("from") + "\r\nTo: " + m.get("to").replace(";", ",") + "\r\n"
                + (m.get("cc").isEmpty() ? "" : "Cc: " + m.get("cc").replace(";", ",") + "\r\n")
                + "Subject: " + m.get("subject") + "\r\nDate: " + m.get("date") + "\r\nMessage-ID: <" + m.id() + "@stand-in>\r\n"
                + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + m.get("body");
    }

    private static void search(StubServer.Ctx c) {
        Store s = c.s;
        Xml.Node p = c.p();
        String text = p.attr("text").toLowerCase();
        Instant start = Store.instant(p.attr("start"));
        Instant end = Store.instant(p.attr("end"));
        Store.Rec folder = s.get("mailfolder", p.attr("folder_id"));
        for (Store.Rec m : s.all("mail")) {
            if (!owns(c, m.get("account")) || !p.attr("search_all_accounts").equals("true") && !p.attr("account_id").isEmpty()
                    && !m.get("account").equals(p.attr("account_id"))) {
                continue;
            }
            if (folder != null && !m.get("folder").equals(folder.id())) {
                continue;
            }
            Instant at = Instant.parse(m.get("date"));
            if (start != null && at.isBefore(start) || end != null && at.isAfter(end)) {
                continue;
            }
            StringBuilder hay = new StringBuilder();
            String[][] fields = {{"title_search", "subject"}, {"body_search", "body"}, {"from_search", "from"},
                {"to_search", "to"}, {"cc_search", "cc"}, {"bcc_search", "bcc"}};
            for (String[] f : fields) {
                if (p.attr(f[0]).equals("true")) {
                    hay.append(m.get(f[1])).append('\n');
                }
            }
            if (text.isEmpty() || hay.toString().toLowerCase().contains(text)) {
                mail(c, m);
            }
        }
    }
}
