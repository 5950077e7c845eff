// Stand-in for the groupware server: the remote-service/MDM relay the client reaches through ConnectionCheckRequester.
package stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/**
 * Protocol (designed from the client's callers, RemoteSoapClient.sendPostRequest): a POST to any
 * path with the header X-Cybozu-Mobile-Action naming the action and X-Cybozu-Mobile =
 * urlencode(base64(deviceId:deviceName)) naming the device; the body is a form (k=v&…), except
 * for LOG whose body is the app's log file. Errors travel in the header X-Cybozu-Mobile-Error.
 * <ul>
 * <li>connect (accountName, modelName, sppmDeviceId): registers the device for the account; a
 * wipe already carried out is forgotten, a pending one stays. Answer 200, empty.</li>
 * <li>AUTH (accountName, password): the device must be connected and the login right; answer
 * "0".</li>
 * <li>SECURITY: answer {@code <security><doRemoteWipeNow>0|1</doRemoteWipeNow>
 * <securitySyncInterval>minutes</securitySyncInterval></security>}; a pending wipe is
 * answered 1 once, after which the device counts as wiped (disconnected).</li>
 * <li>LOG: the body is kept with the device.</li>
 * </ul>
 * SOAP calls made in MDM mode carry X-Cybozu-Mobile too: a device with a pending wipe gets error
 * 02005 (the client wipes itself), an unknown or wiped device 02003 (the client cleans its data).
 * Other codes: 02001 device not connected, 02002 wrong account or password, 02004 unknown action.
 */
final class Relay {

    private Relay() {
    }

    static Http.Response handle(Store s, Http.Request r) {
        String action = r.header("X-Cybozu-Mobile-Action");
        String[] device = device(r);
        if (device == null) {
            return error("02001");
        }
        Store.Rec d = s.get("device", device[0]);
        Map<String, String> form = action.equals("LOG") ? Map.of() : r.params(true);
        switch (action) {
            case "connect": {
                Store.Rec user = s.userByLogin(form.getOrDefault("accountName", ""));
                if (user == null) {
                    return error("02002");
                }
                if (d == null) {
                    d = new Store.Rec("device").set("id", device[0]);
                }
                if (d.get("wipe").equals("done")) {
                    d.set("wipe", "");
                }
                d.set("name", device[1]).set("account", user.get("login")).set("model", form.get("modelName"))
                        .set("sppm", form.get("sppmDeviceId")).set("connected", "true");
                s.add(d);
                return Http.Response.text(200, "text/plain; charset=UTF-8", "");
            }
            case "AUTH": {
                if (d == null || !d.is("connected")) {
                    return error("02001");
                }
                Store.Rec user = s.userByLogin(form.getOrDefault("accountName", ""));
                if (user == null || !user.get("password").equals(form.getOrDefault("password", ""))) {
                    return error("02002");
                }
                return Http.Response.text(200, "text/plain; charset=UTF-8", "0");
            }
            case "SECURITY": {
                if (d == null || !d.is("connected")) {
                    return error("02001");
                }
                boolean wipe = d.get("wipe").equals("ordered");
                if (wipe) {
                    d.set("wipe", "done").set("connected", "");
                    s.bump(d);
                }
                return Http.Response.text(200, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><security>"
                        + "<doRemoteWipeNow>" + (wipe ? 1 : 0) + "</doRemoteWipeNow><securitySyncInterval>"
                        + s.server.getOrDefault("security_interval", "60") + "</securitySyncInterval></security>");
            }
            case "LOG":
                if (d == null) {
                    return error("02001");
                }
                d.set("log", r.text());
                return Http.Response.text(200, "text/plain; charset=UTF-8", "");
            default:
                return error("02004");
        }
    }

    /** The error code for a SOAP call made in MDM mode, or null (also for calls not in MDM mode). */
    static String errorFor(Store s, Http.Request r) {
        if (r.header("X-Cybozu-Mobile").isEmpty()) {
            return null;
        }
        String[] device = device(r);
        Store.Rec d = device == null ? null : s.get("device", device[0]);
        if (d != null && d.get("wipe").equals("ordered")) {
            return "02005";
        }
        return d == null || !d.is("connected") ? "02003" : null;
    }

    static void orderWipe(Store s, String deviceId) {
        Store.Rec d = s.get("device", deviceId);
        if (d == null) {
            d = s.add(new Store.Rec("device").set("id", deviceId));
        }
        d.set("wipe", "ordered");
        s.bump(d);
    }

    private static Http.Response error(String code) {
        return Http.Response.text(200, "text/plain; charset=UTF-8", "").header("X-Cybozu-Mobile-Error", code);
    }

    /** {id, name} of the X-Cybozu-Mobile header, or null. */
    private static String[] device(Http.Request r) {
        try {
            String decoded = new String(Base64.getMimeDecoder().decode(
                    URLDecoder.decode(r.header("X-Cybozu-Mobile"), StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
            int colon = decoded.indexOf(':');
            return colon < 0 ? null : new String[] {decoded.substring(0, colon), decoded.substring(colon + 1).trim()};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
