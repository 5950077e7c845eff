package app.wire;

/**
 * Prints fields in text form, one "name: value" line each; a group prints as "name { ... }".
 */
final class MessagePrinter {

  private MessagePrinter() {
  }

  static void printField(StringBuilder buffer, int indent, String name, Object object) {
    buffer.append('\n');
    indent(buffer, indent);
    buffer.append(name);
    if (object instanceof UnknownFieldSet) {
      buffer.append(" {");
      ((UnknownFieldSet) object).printTo(buffer, indent + 2);
      buffer.append('\n');
      indent(buffer, indent);
      buffer.append('}');
    } else if (object instanceof byte[]) {
      buffer.append(": \"").append(escapeBytes((byte[]) object)).append('"');
    } else {
      buffer.append(": ").append(object);
    }
  }

  private static void indent(StringBuilder buffer, int indent) {
    for (int i = 0; i < indent; i++) {
      buffer.append(' ');
    }
  }

  /** Printable ASCII stays as is (quote and backslash escaped); other bytes become octal escapes. */
  private static String escapeBytes(byte[] bytes) {
    StringBuilder sb = new StringBuilder(bytes.length);
    for (byte b : bytes) {
      if (b == '"' || b == '\\') {
        sb.append('\\').append((char) b);
      } else if (b >= 0x20 && b < 0x7F) {
        sb.append((char) b);
      } else {
        sb.append('\\').append(String.format("%03o", b & 0xFF));
      }
    }
    return sb.toString();
  }
}
