// Stand-in for the groupware server: reads the SOAP 1.2 request envelope and writes reply and fault envelopes.
package stub.server;

import java.util.Map;

final class Soap {

    private Soap() {
    }

    /** A SOAP fault with the detail elements the client reads. */
    static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        final String why;
        final String counterMeasure;

        Fault(String code, String diagnosis, String cause, String counterMeasure) {
            super(diagnosis);
            this.code = code;
            this.why = cause;
            this.counterMeasure = counterMeasure;
        }

        static Fault bad(String diagnosis) {
            return new Fault("GRN_CMMN_00105", diagnosis, "The request is not valid.", "Check the request.");
        }
    }

    /** One request: the action, the credentials of the Security header, the action element. */
    static final class Call {
        final String action;
        final String login;
        final String password;
        final Xml.Node body;

        Call(String action, String login, String password, Xml.Node body) {
            this.action = action;
            this.login = login;
            this.password = password;
            this.body = body;
        }

        /** The parameters element (or the action element when there is none). */
        Xml.Node params() {
            for (Xml.Node kid : body.kids) {
                if (kid.name.equals("parameters")) {
                    return kid;
                }
            }
            return body;
        }
    }

    static Call read(byte[] request, String soapActionHeader) throws Exception {
        Xml.Node envelope = Xml.parse(request).child("Envelope");
        Xml.Node header = envelope.child("Header");
        Xml.Node token = header.child("Security").child("UsernameToken");
        Xml.Node body = envelope.child("Body");
        if (body.kids.isEmpty()) {
            throw Fault.bad("The SOAP body is empty.");
        }
        Xml.Node action = body.kids.get(0);
        String name = action.name.isEmpty() ? soapActionHeader : action.name;
        return new Call(name, token.child("Username").text(), token.child("Password").text(), action);
    }

    /** The reply: header values, then Body › ActionResponse › returns (always present, first). */
    static String reply(String action, Map<String, String> server, String returnsContent, String returnsAttrs) {
        return envelope(server, "<" + action + "Response><returns" + returnsAttrs + ">" + returnsContent
                + "</returns></" + action + "Response>");
    }

    static String fault(Map<String, String> server, Fault fault) {
        Xml.Out out = new Xml.Out();
        out.el("soap:Fault")
                .el("soap:Code").text("soap:Value", "soap:Sender").end()
                .el("soap:Reason").text("soap:Text", fault.getMessage()).end()
                .el("soap:Detail")
                .text("code", fault.code).text("diagnosis", fault.getMessage())
                .text("cause", fault.why).text("counter_measure", fault.counterMeasure)
                .end().end();
        return envelope(server, out.toString());
    }

    private static String envelope(Map<String, String> server, String body) {
        Xml.Out head = new Xml.Out();
        for (String key : new String[] {"vendor", "product", "version", "apiversion"}) {
            if (!server.getOrDefault(key, "").isEmpty()) {
                head.text(key, server.get(key));
            }
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Header>" + head + "</soap:Header>"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }
}
