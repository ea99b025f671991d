package ObroVo;

import java.util.Vector;

/**
 * One piece of a MIME header value such as a Content-Type: the value before the first ';'
 * (e.g. "text/plain", with an empty value) and each "name=value" parameter after it, with the
 * quotes taken off a quoted value.
 */
class HeaderParameter {
    private final String name;
    private final String value;

    HeaderParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /** The pieces of a header value, in order. */
    static Vector parse(String header) {
        Vector result = new Vector();
        if (header == null) {
            return result;
        }
        int pos = 0;
        int length = header.length();
        while (pos < length) {
            // a piece ends at a ';' outside quotes
            StringBuilder piece = new StringBuilder();
            boolean quoted = false;
            while (pos < length) {
                char c = header.charAt(pos++);
                if (c == '"') {
                    quoted = !quoted;
                } else if (c == '\\' && quoted && pos < length) {
                    c = header.charAt(pos++);
                    piece.append('\\');
                } else if (c == ';' && !quoted) {
                    break;
                }
                piece.append(c);
            }
            String text = piece.toString().trim();
            if (text.length() == 0) {
                continue;
            }
            int eq = text.indexOf('=');
            if (eq < 0) {
                result.add(new HeaderParameter(text, ""));
            } else {
                result.add(new HeaderParameter(text.substring(0, eq).trim(), unquote(text.substring(eq + 1).trim())));
            }
        }
        return result;
    }

    private static String unquote(String text) {
        if (text.length() < 2 || text.charAt(0) != '"' || text.charAt(text.length() - 1) != '"') {
            return text;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < text.length() - 1; i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() - 1) {
                c = text.charAt(++i);
            }
            out.append(c);
        }
        return out.toString();
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public boolean nameEquals(String other) {
        return this.name.equalsIgnoreCase(other);
    }
}
