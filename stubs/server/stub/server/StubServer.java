// Stand-in for the groupware server: start/stop, command line, request routing, SOAP dispatch and authentication.
package stub.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * In process: {@code StubServer s = StubServer.start(0); s.url(); s.stop();}, or
 * {@code StubServer.start(0, "cloud", "tls", "basic=user:pass", "data=path", "apiversion=1.2.0",
 * "expired=alice", "locked=erin")}. Alone: {@code java stub.server.StubServer [port] [flags…]}
 * (port 8480 by default). {@link #url()} is the entry URL to type in the client's setup; the WSDL
 * is that URL with "?WSDL". Everything the server answers is built from its {@link Store}.
 */
public final class StubServer {

    static final String[] SERVICES = {"BaseService", "base", "ScheduleService", "schedule",
        "MessageService", "message", "MailService", "mail", "WorkflowService", "workflow",
        "NotificationService", "notification", "AddressService", "address", "UtilService", "util_api",
        "StarService", "star", "ReportService", "report", "CabinetService", "cabinet",
        "AdminService", "admin", "CybozuWebSrvService", "cbwebsrv"};

    final Store store;
    private final Http http;
    private final Tls tls;
    private final boolean secure;
    private String basicAuth;
    private String nextMobileError;
    private Soap.Fault nextFault;
    private String faultAction;

    private StubServer(int port, String... flags) throws Exception {
        String data = null;
        List<String[]> settings = new ArrayList<>();
        boolean secure = false;
        for (String flag : flags) {
            int eq = flag.indexOf('=');
            String key = eq < 0 ? flag : flag.substring(0, eq);
            String value = eq < 0 ? "" : flag.substring(eq + 1);
            switch (key) {
                case "tls": secure = true; break;
                case "data": data = value; break;
                case "basic": basicAuth = value; break;
                default: settings.add(new String[] {key, value});
            }
        }
        store = Store.loadDefault(data);
        for (String[] s : settings) {
            if (s[0].equals("expired") || s[0].equals("locked")) {
                Store.Rec user = store.userByLogin(s[1]);
                if (user == null) {
                    throw new IllegalArgumentException("no user " + s[1]);
                }
                user.set(s[0], "true");
            } else if (s[0].equals("cloud")) {
                store.server.put("variant", "cloud");
            } else {
                store.server.put(s[0], s[1]);
            }
        }
        MailActions.prepare(store);
        tls = Tls.selfSigned();
        this.secure = secure;
        http = new Http(port, secure ? tls.context : null, tls.context, this::handle);
    }

    public static StubServer start(int port, String... flags) throws Exception {
        return new StubServer(port, flags);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 && args[0].matches("\\d+") ? Integer.parseInt(args[0]) : 8480;
        String[] flags = args.length > 0 && args[0].matches("\\d+")
                ? java.util.Arrays.copyOfRange(args, 1, args.length) : args;
        StubServer server = start(port, flags);
        System.out.println("stand-in server at " + server.url() + "  (WSDL: " + server.url() + "?WSDL)");
        Thread.currentThread().join();
    }

    /** Base URL: scheme://127.0.0.1:port */
    public String baseUrl() {
        return (secure ? "https" : "http") + "://127.0.0.1:" + http.port();
    }

    /** The entry URL of the setup wizard (a path ending grn.cgi survives the client's normalising). */
    public String url() {
        return baseUrl() + "/g/grn.cgi";
    }

    public int port() {
        return http.port();
    }

    public void stop() {
        http.close();
    }

    /**
     * The self-signed certificate of the "tls" port and of the hosts reached through this server as
     * a proxy (CONNECT, e.g. -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=port).
     */
    public X509Certificate certificate() {
        return tls.certificate;
    }

    // ------------------------------------------------------------------ test hooks

    /** A client certificate file (PKCS#12: a key and its self-signed certificate) with this password. */
    public static byte[] clientCertificate(String password) throws Exception {
        java.security.KeyStore keys = Tls.selfSigned().keys;
        java.security.KeyStore out = java.security.KeyStore.getInstance("PKCS12");
        out.load(null, null);
        out.setKeyEntry("client", keys.getKey("stub", "stub".toCharArray()), password.toCharArray(), keys.getCertificateChain("stub"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        out.store(bytes, password.toCharArray());
        return bytes.toByteArray();
    }

    /** The next SOAP reply carries X-Cybozu-Mobile-Error with this code. */
    public synchronized void injectMobileError(String code) {
        nextMobileError = code;
    }

    /** The next SOAP call is answered with this fault. */
    public synchronized void injectFault(String code, String diagnosis) {
        injectFault(null, code, diagnosis);
    }

    /** The next call of this SOAP action (any action for null) is answered with this fault. */
    public synchronized void injectFault(String action, String code, String diagnosis) {
        nextFault = new Soap.Fault(code, diagnosis, "", "");
        faultAction = action;
    }

    /** Sets or clears a user flag: "expired" (only a password change passes) or "locked". */
    public void setUserFlag(String login, String flag, boolean on) {
        synchronized (store) {
            store.userByLogin(login).set(flag, on ? "true" : "");
        }
    }

    /** Changes a user's password (as an administrator would). */
    public void setPassword(String login, String password) {
        synchronized (store) {
            store.bump(store.userByLogin(login).set("password", password));
        }
    }

    /** Orders a remote wipe of an MDM device (its id as the client sends it). */
    public void orderWipe(String deviceId) {
        synchronized (store) {
            Relay.orderWipe(store, deviceId);
        }
    }

    /** Push device keys registered for a user. */
    public List<String> deviceKeys(String login) {
        synchronized (store) {
            return store.userByLogin(login).list("device_keys");
        }
    }

    /** The queries of the access reports received, oldest first. */
    public List<String> accessReports() {
        synchronized (store) {
            List<String> queries = new ArrayList<>();
            for (Store.Rec r : store.all("access_report")) {
                queries.add(r.get("ot") + " " + r.get("pt") + " " + r.get("pv"));
            }
            return queries;
        }
    }

    /** Adds or changes a record, given as a line of the data file ("thread id=203 creator=2 …", see Store.put). */
    public void put(String line) {
        synchronized (store) {
            store.put(line);
            MailActions.prepare(store);
        }
    }

    /** Subjects of a user's mails in a folder (inbox, sent, draft, trash or a folder id); answered or forwarded ones marked so. */
    public List<String> mails(String login, String folder) {
        synchronized (store) {
            List<String> subjects = new ArrayList<>();
            for (Store.Rec m : store.all("mail")) {
                Store.Rec f = store.need("mailfolder", m.get("folder"));
                if (store.need("maccount", f.get("account")).get("owner").equals(store.userByLogin(login).id())
                        && (f.id().equals(folder) || f.get("type").equals(folder))) {
                    subjects.add(m.get("subject") + (m.is("answered") ? " (answered)" : "") + (m.is("forwarded") ? " (forwarded)" : ""));
                }
            }
            return subjects;
        }
    }

    /** Removes a record, as if deleted on the server. */
    public void remove(String kind, String id) {
        synchronized (store) {
            store.remove(store.need(kind, id));
        }
    }

    /** One field of the records of a kind that have key=value, in store order (what the app's calls changed). */
    public List<String> values(String kind, String key, String value, String field) {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (Store.Rec r : store.where(kind, key, value)) {
                out.add(r.get(field));
            }
            return out;
        }
    }

    /** Runs a SOAP call as this user (his login and password in the header), as his own client sends it; the reply envelope. */
    public String call(String login, String action, String parameters) {
        Http.Request r = new Http.Request();
        r.method = "POST";
        r.path = "/g/cbpapi/" + action + "/api";
        r.localPort = port();
        String password;
        synchronized (store) {
            password = store.userByLogin(login).get("password");
        }
        r.body = ("<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Header><Security><UsernameToken>"
                + "<Username>" + login + "</Username><Password>" + password + "</Password></UsernameToken></Security></soap:Header>"
                + "<soap:Body><" + action + "><parameters>" + parameters + "</parameters></" + action + "></soap:Body></soap:Envelope>")
                .getBytes(StandardCharsets.UTF_8);
        return new String(soap(r).body, StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ routing

    private Http.Response handle(Http.Request r) throws Exception {
        if (basicAuth != null) {
            String expected = "Basic " + Base64.getEncoder().encodeToString(basicAuth.getBytes(StandardCharsets.UTF_8));
            if (!r.header("Authorization").trim().equals(expected)) {
                return Http.Response.text(401, "text/html; charset=UTF-8", "<html><body>Authorization required</body></html>")
                        .header("WWW-Authenticate", "Basic realm=\"stand-in\"");
            }
        }
        if (r.query.toUpperCase(Locale.ROOT).matches("(.*&)?WSDL(&.*)?")) {
            return wsdl(r);
        }
        if (!r.header("X-Cybozu-Mobile-Action").isEmpty()) {
            synchronized (store) {
                return Relay.handle(store, r);
            }
        }
        if (r.method.equals("POST") && (r.path.contains("/cbpapi/") || !r.header("SOAPAction").isEmpty())) {
            return soap(r);
        }
        if (r.path.startsWith("/api/")) {
            synchronized (store) {
                return Rest.handle(store, r);
            }
        }
        if (r.path.startsWith("/img/") && r.path.endsWith(".png")) {
            return icon(r.path);
        }
        synchronized (store) {
            return Web.handle(store, r);
        }
    }

    private Http.Response wsdl(Http.Request r) {
        String prefix = r.path.substring(0, r.path.lastIndexOf('/') + 1);
        if (!r.path.matches(".*\\.(cgi|exe)$") && !r.path.endsWith("/")) {
            prefix = r.path + "/";
        }
        Xml.Out out = new Xml.Out();
        out.el("definitions", "xmlns", "http://schemas.xmlsoap.org/wsdl/",
                "xmlns:soap12", "http://schemas.xmlsoap.org/wsdl/soap12/", "name", "stand-in");
        for (int i = 0; i < SERVICES.length; i += 2) {
            out.el("service", "name", SERVICES[i]).el("port", "name", SERVICES[i] + "Port")
                    .leaf("soap12:address", "location", r.origin() + prefix + "cbpapi/" + SERVICES[i + 1] + "/api")
                    .end().end();
        }
        out.end();
        return Http.Response.text(200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + out);
    }

    /** Everything one SOAP action sees. */
    static final class Ctx {
        final Store s;
        final Soap.Call call;
        final Store.Rec user;
        final Http.Request http;
        final Xml.Out out = new Xml.Out();
        /** attributes written on the returns element itself, e.g. " a=\"1\"" */
        String returnsAttrs = "";
        final List<String[]> replyHeaders = new ArrayList<>();

        Ctx(Store s, Soap.Call call, Store.Rec user, Http.Request http) {
            this.s = s;
            this.call = call;
            this.user = user;
            this.http = http;
        }

        Xml.Node p() {
            return call.params();
        }

        String uid() {
            return user.id();
        }

        /**
         * The version list of a …Versions call: the (id, version) pairs the client holds come as
         * descendants named tag; every current record it lacks is "add", every one held with
         * another version "modify", every held id no longer current "remove".
         */
        void versions(String tag, List<Store.Rec> current) {
            java.util.Map<String, String> held = new java.util.LinkedHashMap<>();
            for (Xml.Node item : p().all(tag)) {
                if (!item.attr("id").isEmpty()) {
                    held.put(item.attr("id"), item.attr("version"));
                }
            }
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (Store.Rec r : current) {
                seen.add(r.id());
                String version = held.get(r.id());
                if (version == null) {
                    out.leaf(tag, "id", r.id(), "version", r.get("version"), "operation", "add");
                } else if (!version.equals(r.get("version"))) {
                    out.leaf(tag, "id", r.id(), "version", r.get("version"), "operation", "modify");
                }
            }
            for (java.util.Map.Entry<String, String> e : held.entrySet()) {
                if (!seen.contains(e.getKey())) {
                    out.leaf(tag, "id", e.getKey(), "version", e.getValue(), "operation", "remove");
                }
            }
        }

        /** Texts of the descendants named tag of the parameters (e.g. the ids of a …ById call). */
        List<String> ids(String tag) {
            return p().texts(tag);
        }
    }

    private Http.Response soap(Http.Request r) {
        String text;
        List<String[]> headers = new ArrayList<>();
        synchronized (store) {
            String mobileError = Relay.errorFor(store, r);
            synchronized (this) {
                if (mobileError == null && nextMobileError != null) {
                    mobileError = nextMobileError;
                    nextMobileError = null;
                }
            }
            if (mobileError != null) {
                // the client reads only the header; the call is not carried out
                return Http.Response.text(200, "text/plain; charset=UTF-8", "").header("X-Cybozu-Mobile-Error", mobileError);
            }
            try {
                Soap.Call call = Soap.read(r.body, r.header("SOAPAction"));
                synchronized (this) {
                    if (nextFault != null && (faultAction == null || faultAction.equals(call.action))) {
                        Soap.Fault fault = nextFault;
                        nextFault = null;
                        throw fault;
                    }
                }
                Store.Rec user = authenticate(call);
                Ctx c = new Ctx(store, call, user, r);
                if (!dispatch(c)) {
                    throw new Soap.Fault("GRN_CMMN_00106", "The action " + call.action + " is not supported.",
                            "The stand-in server does not know this action.", "");
                }
                headers.addAll(c.replyHeaders);
                text = Soap.reply(call.action, store.server, c.out.toString(), c.returnsAttrs);
            } catch (Soap.Fault fault) {
                text = Soap.fault(store.server, fault);
            } catch (Exception e) {
                text = Soap.fault(store.server, Soap.Fault.bad("The request could not be read: " + e));
            }
        }
        Http.Response response = Http.Response.text(200, "application/soap+xml; charset=UTF-8", text);
        response.headers.addAll(headers);
        return response;
    }

    /** The user of the Security header; wrong password, locked account and expired password are faults. */
    private Store.Rec authenticate(Soap.Call call) {
        Store.Rec user = store.userByLogin(call.login);
        if (user == null || !user.get("password").equals(call.password)) {
            throw new Soap.Fault("FW00007", "The login name or the password is wrong.",
                    "The login name or the password is wrong.", "Enter the right login name and password.");
        }
        if (user.is("locked")) {
            throw new Soap.Fault("ACCOUNT_LOCKED", "The account is locked.",
                    "An administrator locked this account.", "Ask the administrator.");
        }
        if (user.is("expired")) {
            throw new Soap.Fault("CB_PE01", "The password has expired.",
                    "The password has expired.", "Change the password.");
        }
        return user;
    }

    private static boolean dispatch(Ctx c) throws Exception {
        String a = c.call.action;
        if (a.startsWith("Base") || a.startsWith("Util")) {
            return BaseActions.run(c);
        }
        if (a.startsWith("Schedule")) {
            return ScheduleActions.run(c);
        }
        if (a.startsWith("Notification")) {
            return NotificationActions.run(c);
        }
        if (a.startsWith("Message")) {
            return MessageActions.run(c);
        }
        if (a.startsWith("Mail")) {
            return MailActions.run(c);
        }
        if (a.startsWith("Workflow")) {
            return WorkflowActions.run(c);
        }
        if (a.startsWith("Address")) {
            return AddressActions.run(c);
        }
        return false;
    }

    // ------------------------------------------------------------------ files and icons

    /** The reply of a …FileDownload call: the file's bytes in Base64 in a content element. */
    static void fileContent(Ctx c, String fileId) {
        Store.Rec file = c.s.need("file", fileId);
        c.out.el("file", "id", file.id(), "name", file.get("name"), "size", String.valueOf(fileBytes(file).length),
                "mime_type", file.get("mime")).text("content", Base64.getEncoder().encodeToString(fileBytes(file))).end();
    }

    static byte[] fileBytes(Store.Rec file) {
        return file.a.containsKey("data") ? Base64.getDecoder().decode(file.get("data"))
                : file.get("text").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Stores the uploads of a write call (descendants "file @id › content", content Base64 — or
     * the raw text when it is not Base64) and returns the stored ids by the ids the client used.
     */
    static java.util.Map<String, String> uploads(Ctx c, Xml.Node scope) {
        java.util.Map<String, String> ids = new java.util.HashMap<>();
        for (Xml.Node f : scope.all("file")) {
            if (f.child("content").kids.isEmpty() && !f.children("content").isEmpty()) {
                String content = f.child("content").text();
                Store.Rec file = new Store.Rec("file");
                try {
                    file.set("data", Base64.getEncoder().encodeToString(Base64.getMimeDecoder().decode(content)));
                } catch (IllegalArgumentException notBase64) {
                    file.set("text", content);
                }
                ids.put(f.attr("id"), c.s.add(file).id());
            }
        }
        // the metadata (name, mime type) comes with the file entries that carry no content
        for (Xml.Node f : scope.all("file")) {
            String stored = ids.get(f.attr("id"));
            if (stored != null && f.children("content").isEmpty()) {
                Store.Rec file = c.s.get("file", stored);
                file.set("name", f.attr("name")).set("mime", f.attr("mime_type"));
            }
        }
        return ids;
    }

    private Http.Response icon(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
        int rgb = 0x3366cc;
        synchronized (store) {
            for (Store.Rec app : store.all("application")) {
                if (app.get("icon").equals(name) && !app.get("color").isEmpty()) {
                    rgb = Integer.parseInt(app.get("color"), 16);
                }
            }
        }
        return new Http.Response(200, "image/png", png(32, rgb));
    }

    /** A solid square PNG. */
    static byte[] png(int size, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[65536];
        byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(head);
        out.writeBytes(data);
        writeInt(out, crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, long value) {
        for (int shift = 24; shift >= 0; shift -= 8) {
            out.write((int) (value >> shift));
        }
    }
}
