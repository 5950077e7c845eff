// Stand-in for the groupware server: the in-memory store (records by kind, ids, versions, sessions) and the loader of its data file.
package stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every object is a {@link Rec}: a kind and text attributes, list values comma-separated. Ids are
 * decimal strings, and one counter gives the version of every object, so a version changes on
 * every modification.
 */
final class Store {

    static final class Rec {
        final String kind;
        final Map<String, String> a = new LinkedHashMap<>();

        Rec(String kind) {
            this.kind = kind;
        }

        String id() {
            return get("id");
        }

        String get(String key) {
            return a.getOrDefault(key, "");
        }

        boolean is(String key) {
            String v = get(key);
            return v.equals("true") || v.equals("1");
        }

        int num(String key) {
            String v = get(key);
            return v.isEmpty() ? 0 : Integer.parseInt(v);
        }

        List<String> list(String key) {
            List<String> list = new ArrayList<>();
            for (String item : get(key).split(",")) {
                if (!item.trim().isEmpty()) {
                    list.add(item.trim());
                }
            }
            return list;
        }

        Rec set(String key, Object value) {
            a.put(key, value == null ? "" : String.valueOf(value));
            return this;
        }

        Rec setList(String key, List<String> values) {
            return set(key, String.join(",", values));
        }

        boolean has(String key, String item) {
            return list(key).contains(item);
        }

        void addTo(String key, String item) {
            List<String> list = list(key);
            if (!list.contains(item)) {
                list.add(item);
                setList(key, list);
            }
        }

        void removeFrom(String key, String item) {
            List<String> list = list(key);
            list.remove(item);
            setList(key, list);
        }

        Rec copy(String newId) {
            Rec copy = new Rec(kind);
            copy.a.putAll(a);
            return copy.set("id", newId);
        }
    }

    static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    final Map<String, String> server = new LinkedHashMap<>();
    private final Map<String, Map<String, Rec>> tables = new HashMap<>();
    private long version;
    private long ids = 10000;
    /** session cookie value to user id (web session of UtilLogin and of the REST login) */
    final Map<String, String> sessions = new HashMap<>();
    /** request token of the REST API to user id ("" before login) */
    final Map<String, String> tokens = new HashMap<>();

    // ------------------------------------------------------------------ records

    List<Rec> all(String kind) {
        return new ArrayList<>(tables.getOrDefault(kind, Map.of()).values());
    }

    List<Rec> where(String kind, String key, String value) {
        List<Rec> list = new ArrayList<>();
        for (Rec r : all(kind)) {
            if (r.get(key).equals(value)) {
                list.add(r);
            }
        }
        return list;
    }

    Rec get(String kind, String id) {
        return id == null ? null : tables.getOrDefault(kind, Map.of()).get(id);
    }

    /** The record, or the "not found" fault the client passes as "nothing to return". */
    Rec need(String kind, String id) {
        Rec r = get(kind, id);
        if (r == null) {
            throw new Soap.Fault("GRN_CMMN_00004", "The " + kind + " " + id + " does not exist.",
                    "It was deleted or never existed.", "Synchronize again.");
        }
        return r;
    }

    /** Adds the record; an empty id gets a new one, and the record a new version. */
    Rec add(Rec r) {
        if (r.id().isEmpty()) {
            r.set("id", newId());
        }
        bump(r);
        tables.computeIfAbsent(r.kind, k -> new LinkedHashMap<>()).put(r.id(), r);
        return r;
    }

    void remove(Rec r) {
        tables.getOrDefault(r.kind, new HashMap<>()).remove(r.id());
    }

    String newId() {
        return String.valueOf(++ids);
    }

    /** Gives the record a new version and returns it. */
    String bump(Rec r) {
        r.set("version", ++version);
        return r.get("version");
    }

    Rec user(String id) {
        return get("user", id);
    }

    String userName(String id) {
        Rec u = user(id);
        return u == null ? "" : u.get("name");
    }

    Rec userByLogin(String login) {
        for (Rec u : all("user")) {
            if (u.get("login").equals(login)) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ time

    ZoneId zone() {
        return server.containsKey("zone") ? ZoneId.of(server.get("zone")) : ZoneId.systemDefault();
    }

    static String now() {
        return UTC.format(Instant.now().truncatedTo(ChronoUnit.SECONDS));
    }

    /** A UTC date-time of the client; null for an empty text. */
    static Instant instant(String text) {
        return text == null || text.isEmpty() ? null : Instant.parse(text);
    }

    // ------------------------------------------------------------------ data file

    /**
     * Loads a data file: one record a line, "kind key=value key=\"quoted value\" …"; # starts a
     * comment. A value "@N" is the date N days from today (yyyy-MM-dd), "@N HH:mm" that day's time
     * in the server zone written as UTC. The line "server key=value …" sets server values.
     */
    static Store load(InputStream in) throws IOException {
        Store store = new Store();
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        int lineNo = 0;
        List<String[]> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            lineNo++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            lines.add(new String[] {String.valueOf(lineNo), line});
        }
        for (String[] line : lines) {
            List<String> tokens = tokenize(line[1]);
            if (tokens.get(0).equals("server")) {
                store.server.putAll(pairs(tokens, line[0]));
            }
        }
        for (String[] line : lines) {
            List<String> tokens = tokenize(line[1]);
            if (tokens.get(0).equals("server")) {
                continue;
            }
            Rec r = new Rec(tokens.get(0));
            for (Map.Entry<String, String> e : pairs(tokens, line[0]).entrySet()) {
                r.set(e.getKey(), store.relative(e.getValue()));
            }
            if (r.id().isEmpty()) {
                r.set("id", store.newId());
            }
            store.add(r);
        }
        return store;
    }

    /**
     * A data-file line applied to the running store: the record whose value of the line's first
     * key is the one given (e.g. its id) takes the values given, else the line adds a record;
     * either way the record gets a new version.
     */
    Rec put(String line) {
        List<String> tokens = tokenize(line);
        Map<String, String> values = pairs(tokens, "-");
        Map.Entry<String, String> key = values.entrySet().iterator().next();
        List<Rec> found = where(tokens.get(0), key.getKey(), key.getValue());
        Rec r = found.isEmpty() ? new Rec(tokens.get(0)) : found.get(0);
        for (Map.Entry<String, String> e : values.entrySet()) {
            r.set(e.getKey(), relative(e.getValue()));
        }
        return add(r);
    }

    static Store load(Path path) throws IOException {
        try (InputStream in = Files.newInputStream(path)) {
            return load(in);
        }
    }

    /** The data file: explicit path, else stubs/server/seed.txt above the working directory, else the class path. */
    static Store loadDefault(String explicit) throws IOException {
        if (explicit != null && !explicit.isEmpty()) {
            return load(Paths.get(explicit));
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            for (Path candidate : Arrays.asList(dir.resolve("seed.txt"), dir.resolve("stubs/server/seed.txt"))) {
                if (Files.isRegularFile(candidate) && (candidate.getParent().endsWith("stubs/server"))) {
                    return load(candidate);
                }
            }
        }
        InputStream in = Store.class.getResourceAsStream("/seed.txt");
        if (in == null) {
            throw new IOException("data file stubs/server/seed.txt not found");
        }
        try (InputStream stream = in) {
            return load(stream);
        }
    }

    private String relative(String value) {
        if (!value.matches("@[+-]?\\d+( \\d{1,2}:\\d{2})?")) {
            return value;
        }
        String[] parts = value.substring(1).split(" ");
        LocalDate day = LocalDate.now(zone()).plusDays(Long.parseLong(parts[0].replace("+", "")));
        if (parts.length == 1) {
            return day.toString();
        }
        return UTC.format(day.atTime(LocalTime.parse(parts[1].length() == 4 ? "0" + parts[1] : parts[1])).atZone(zone()).toInstant());
    }

    private static Map<String, String> pairs(List<String> tokens, String lineNo) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String token : tokens.subList(1, tokens.size())) {
            int eq = token.indexOf('=');
            if (eq <= 0) {
                throw new IllegalArgumentException("line " + lineNo + ": expected key=value, got " + token);
            }
            map.put(token.substring(0, eq), token.substring(eq + 1));
        }
        return map;
    }

    private static List<String> tokenize(String line) {
        List<String> tokens = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        boolean any = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '\\' && i + 1 < line.length()) {
                    char e = line.charAt(++i);
                    current.append(e == 'n' ? '\n' : e);
                } else if (c == '"') {
                    quoted = false;
                } else {
                    current.append(c);
                }
            } else if (c == '"') {
                quoted = true;
                any = true;
            } else if (Character.isWhitespace(c)) {
                if (any || current.length() > 0) {
                    tokens.add(current.toString());
                }
                current.setLength(0);
                any = false;
            } else {
                current.append(c);
            }
        }
        if (any || current.length() > 0) {
            tokens.add(current.toString());
        }
        return tokens;
    }
}
