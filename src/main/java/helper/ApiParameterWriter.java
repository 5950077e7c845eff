package helper;

import com.cybozu.kunailite.base.services.UserDataService;
import com.cybozu.kunailite.common.soap.XmlElement;

/**
 * Shared static helpers for string building and SOAP request parameters: the short
 * StringBuilder chains and the "element with one attribute" step that many classes repeat.
 */
public final class ApiParameterWriter {

    private ApiParameterWriter() {
    }

    /** Returns a new StringBuilder holding s. */
    public static StringBuilder start(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder startWith(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder startBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder createBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder quote(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder normalizeSql(String s) {
        return new StringBuilder(s);
    }

    /** Returns a new StringBuilder holding a followed by b. */
    public static StringBuilder startWith(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder join(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /** Returns a followed by b. */
    public static String concat(String a, String b) {
        return a + b;
    }

    public static String appendClause(String a, String b) {
        return a + b;
    }

    public static String write(String a, String b) {
        return a + b;
    }

    /** Returns a, b and c joined in that order. */
    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatStrings(String a, String b, String c) {
        return a + b + c;
    }

    public static String joinWithSeparator(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatNumber(String s, int i) {
        return s + i;
    }

    /** Appends a and b to sb and returns the whole text. */
    public static String join(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String replacePlaceholder(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** Returns a new element named name carrying the one attribute attr=value. */
    public static XmlElement createElement(String name, String attr, String value) {
        XmlElement element = new XmlElement(name);
        element.addAttribute(attr, value);
        return element;
    }

    public static XmlElement createParameter(String name, String attr, String value) {
        XmlElement element = new XmlElement(name);
        element.addAttribute(attr, value);
        return element;
    }

    /** Adds an empty child element named name to request and sets the service's SOAP action. */
    public static void write(String name, XmlElement request, UserDataService service, String action) {
        request.addChild(new XmlElement(name));
        service.setAction(action);
    }
}
