// Stand-in for the groupware server: a small XML tree (local names only) read with the JDK's SAX parser, and a writer.
package stub.server;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

final class Xml {

    private Xml() {
    }

    /** An element: local name (trimmed), attributes by local name, children, text. */
    static final class Node {
        final String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final List<Node> kids = new ArrayList<>();
        final StringBuilder text = new StringBuilder();

        Node(String name) {
            this.name = name;
        }

        String attr(String key) {
            return attrs.getOrDefault(key, "");
        }

        String text() {
            return text.toString().trim();
        }

        /** First direct child of that name, or an empty node. */
        Node child(String childName) {
            for (Node kid : kids) {
                if (kid.name.equals(childName)) {
                    return kid;
                }
            }
            return new Node(childName);
        }

        List<Node> children(String childName) {
            List<Node> list = new ArrayList<>();
            for (Node kid : kids) {
                if (kid.name.equals(childName)) {
                    list.add(kid);
                }
            }
            return list;
        }

        /** Every descendant of that name, document order. */
        List<Node> all(String descendantName) {
            List<Node> list = new ArrayList<>();
            collect(this, descendantName, list);
            return list;
        }

        /** Texts of every descendant of that name that has text. */
        List<String> texts(String descendantName) {
            List<String> list = new ArrayList<>();
            for (Node node : all(descendantName)) {
                if (!node.text().isEmpty()) {
                    list.add(node.text());
                }
            }
            return list;
        }

        private static void collect(Node node, String name, List<Node> list) {
            for (Node kid : node.kids) {
                if (kid.name.equals(name)) {
                    list.add(kid);
                }
                collect(kid, name, list);
            }
        }
    }

    static Node parse(byte[] data) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Node root = new Node("#document");
        Deque<Node> stack = new ArrayDeque<>();
        stack.push(root);
        factory.newSAXParser().parse(new ByteArrayInputStream(data), new DefaultHandler() {
            @Override
            public void startElement(String uri, String local, String qName, Attributes attributes) {
                Node node = new Node(local.trim());
                for (int i = 0; i < attributes.getLength(); i++) {
                    node.attrs.put(attributes.getLocalName(i).trim(), attributes.getValue(i));
                }
                stack.peek().kids.add(node);
                stack.push(node);
            }

            @Override
            public void endElement(String uri, String local, String qName) {
                stack.pop();
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                stack.peek().text.append(ch, start, length);
            }
        });
        return root;
    }

    /** Writes elements; attribute pairs whose value is null are left out. */
    static final class Out {
        private final StringBuilder sb = new StringBuilder();
        private final Deque<String> open = new ArrayDeque<>();

        Out el(String name, String... kv) {
            start(name, kv);
            sb.append('>');
            open.push(name);
            return this;
        }

        Out leaf(String name, String... kv) {
            start(name, kv);
            sb.append("/>");
            return this;
        }

        Out text(String name, String text, String... kv) {
            start(name, kv);
            sb.append('>').append(esc(text)).append("</").append(name).append('>');
            return this;
        }

        Out end() {
            sb.append("</").append(open.pop()).append('>');
            return this;
        }

        Out raw(String xml) {
            sb.append(xml);
            return this;
        }

        private void start(String name, String... kv) {
            sb.append('<').append(name);
            for (int i = 0; i + 1 < kv.length; i += 2) {
                if (kv[i + 1] != null) {
                    sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
                }
            }
        }

        @Override
        public String toString() {
            return sb.toString();
        }
    }

    static String esc(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\n': out.append("&#10;"); break;
                case '\r': out.append("&#13;"); break;
                case '\t': out.append("&#9;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
