// Stand-in for the groupware server: a small HTTP/1.1 server (plain or TLS) that keeps header names exactly as written.
package stub.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.SSLContext;

/**
 * The JDK's own HTTP server rewrites response header names ("Set-cookie"), while the client reads
 * some of them from a case-sensitive header map; so the few lines of HTTP are written here.
 */
final class Http {

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    static final class Request {
        String method;
        String path;
        String query = "";
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
        boolean secure;
        int localPort;

        String header(String name) {
            return headers.getOrDefault(name, "");
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** Value of a cookie of the Cookie header, "" when absent. */
        String cookie(String name) {
            for (String part : header("Cookie").split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
            return "";
        }

        /** Parameters of the query string, or of a form body with form=true. */
        Map<String, String> params(boolean form) {
            Map<String, String> map = new LinkedHashMap<>();
            for (String pair : (form ? text() : query).split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return map;
        }

        /** scheme://host:port of this server as the client addressed it. */
        String origin() {
            String host = header("Host");
            return (secure ? "https://" : "http://") + (host.isEmpty() ? "127.0.0.1:" + localPort : host);
        }
    }

    static final class Response {
        int status;
        final List<String[]> headers = new ArrayList<>();
        byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.body = body == null ? new byte[0] : body;
            if (contentType != null) {
                header("Content-Type", contentType);
            }
        }

        static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }

        Response header(String name, String value) {
            headers.add(new String[] {name, value});
            return this;
        }
    }

    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Handler handler;
    private final boolean secure;
    private final SSLContext tunnel;

    /** tls: serve TLS on the port; tunnel: the TLS of the hosts reached through CONNECT (https.proxyHost). */
    Http(int port, SSLContext tls, SSLContext tunnel, Handler handler) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        this.server = tls == null ? new ServerSocket(port, 50, loopback)
                : tls.getServerSocketFactory().createServerSocket(port, 50, loopback);
        this.handler = handler;
        this.secure = tls != null;
        this.tunnel = tunnel;
        pool.execute(this::acceptLoop);
    }

    int port() {
        return server.getLocalPort();
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                if (server.isClosed()) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        serve(socket, secure);
    }

    private void serve(Socket socket, boolean secure) {
        try (Socket s = socket) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                // A stopped server answers nothing more, not even on a connection kept alive.
                if (line == null || line.isEmpty() || server.isClosed()) {
                    return;
                }
                String[] first = line.split(" ");
                if (first.length < 3) {
                    return;
                }
                if (first[0].equals("CONNECT")) {
                    // A proxy tunnel to host:port: this server answers for the host, over TLS.
                    for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                        // the proxy headers are not needed
                    }
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    javax.net.ssl.SSLSocket tls = (javax.net.ssl.SSLSocket) tunnel.getSocketFactory().createSocket(s, null, s.getPort(), true);
                    tls.setUseClientMode(false);
                    serve(tls, true);
                    return;
                }
                Request request = new Request();
                request.method = first[0];
                request.secure = secure;
                request.localPort = s.getLocalPort();
                // As a proxy (http.proxyHost) the target comes in absolute form: answer for any host.
                String target = first[1].replaceFirst("^(?i)https?://[^/]*", "");
                int q = target.indexOf('?');
                request.path = q < 0 ? target : target.substring(0, q);
                request.query = q < 0 ? "" : target.substring(q + 1);
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        request.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
                    }
                }
                if (request.header("Expect").equalsIgnoreCase("100-continue")) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
                request.body = readBody(in, request);
                Response response;
                try {
                    response = handler.handle(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    response = Response.text(500, "text/plain; charset=UTF-8", String.valueOf(e));
                }
                boolean close = request.header("Connection").equalsIgnoreCase("close") || first[2].equals("HTTP/1.0");
                write(out, response, close);
                if (close) {
                    return;
                }
            }
        } catch (SocketException e) {
            // peer went away or idle keep-alive timed out
        } catch (IOException e) {
            // same
        }
    }

    private static byte[] readBody(InputStream in, Request request) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (request.header("Transfer-Encoding").equalsIgnoreCase("chunked")) {
            for (int size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); size > 0;
                    size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                readLine(in);
            }
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                // trailers are ignored
            }
        } else if (!request.header("Content-Length").isEmpty()) {
            body.write(in.readNBytes(Integer.parseInt(request.header("Content-Length"))));
        }
        return body.toByteArray();
    }

    private static void write(OutputStream out, Response response, boolean close) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(' ')
                .append(reason(response.status)).append("\r\n");
        for (String[] h : response.headers) {
            head.append(h[0]).append(": ").append(h[1]).append("\r\n");
        }
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(response.body);
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 520: return "Unknown Error";
            default: return status < 400 ? "OK" : "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
