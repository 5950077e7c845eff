// Stand-in for the groupware server: the Address actions (each user's personal address book of cards).
package stub.server;

import java.util.LinkedHashSet;

/**
 * A "card" record: owner, subject, family, given, family_reading, given_reading, company, post,
 * zip, address, url, email, personal_tel, company_tel, company_fax (comma lists), description.
 */
final class AddressActions {

    /** element name of the request/reply to record key */
    private static final String[][] FIELDS = {{"company_name", "company"}, {"post", "post"}, {"zip_code", "zip"},
        {"physical_address", "address"}, {"url", "url"}, {"email", "email"}, {"personal_tel", "personal_tel"},
        {"company_tel", "company_tel"}, {"company_fax", "company_fax"}, {"description", "description"}};

    private AddressActions() {
    }

    static boolean run(StubServer.Ctx c) {
        Store s = c.s;
        switch (c.call.action) {
            case "AddressGetPersonalCardVersions":
                c.versions("card_item", s.where("card", "owner", c.uid()));
                return true;
            case "AddressGetPersonalCardsById":
                for (String id : new LinkedHashSet<>(c.ids("card_id"))) {
                    Store.Rec card = s.get("card", id);
                    if (card != null && card.get("owner").equals(c.uid())) {
                        card(c, card);
                    }
                }
                return true;
            case "AddressAddCards":
            case "AddressModifyCards":
                for (Xml.Node node : c.p().all("card")) {
                    Store.Rec card;
                    if (c.call.action.equals("AddressAddCards")) {
                        card = new Store.Rec("card").set("owner", c.uid());
                    } else {
                        card = s.need("card", node.attr("id"));
                        if (!card.get("owner").equals(c.uid())) {
                            throw new Soap.Fault("GRN_ADDR_00001", "This card is not in your address book.", "", "");
                        }
                    }
                    read(node, card);
                    s.add(card);
                    c.out.leaf("card", "id", card.id(), "version", card.get("version"));
                }
                return true;
            default:
                return false;
        }
    }

    private static void read(Xml.Node node, Store.Rec card) {
        card.set("subject", node.child("subject").text());
        java.util.List<Xml.Node> name = node.child("personal_name").children("part");
        card.set("family", name.size() > 0 ? name.get(0).text() : "").set("given", name.size() > 1 ? name.get(1).text() : "");
        java.util.List<Xml.Node> reading = node.child("personal_reading").children("part");
        card.set("family_reading", reading.size() > 0 ? reading.get(0).text() : "")
                .set("given_reading", reading.size() > 1 ? reading.get(1).text() : "");
        for (String[] f : FIELDS) {
            card.set(f[1], node.child(f[0]).text());
        }
    }

    private static void card(StubServer.Ctx c, Store.Rec card) {
        c.out.el("card", "id", card.id(), "version", card.get("version"), "book_id", "-1");
        c.out.text("subject", card.get("subject"));
        c.out.el("personal_name").text("part", card.get("family")).text("part", card.get("given")).end();
        if (!(card.get("family_reading") + card.get("given_reading")).isEmpty()) {
            c.out.el("personal_reading").text("part", card.get("family_reading")).text("part", card.get("given_reading")).end();
        }
        for (String[] f : FIELDS) {
            if (!card.get(f[1]).isEmpty()) {
                c.out.text(f[0], card.get(f[1]));
            }
        }
        c.out.end();
    }
}
