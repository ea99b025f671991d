package ObroVo;

/**
 * Builds the result of a text transform from plain text and markup. The XML type gives
 * well-formed XML: text is escaped, and markup is read tag by tag, with tags whose names are not
 * XML names dropped (their content kept) when invalid names are ignored and refused otherwise.
 * TEXT keeps only the text of markup; ESCAPE gives everything escaped as text. Characters XML
 * does not allow are removed when invalid values are removed, else replaced by '?'. Line endings
 * become LF when normalized, and whitespace-only text between tags is dropped unless it is
 * preserved.
 */
class TransformBuilder {
    static final String XML = "XML";
    static final String TEXT = "TEXT";
    static final String ESCAPE = "ESCAPE";

    private String type = XML;
    private boolean ignoreInvalidNames = false;
    private boolean preserveWhitespace = false;
    private boolean normalizeLineEndings = true;
    private boolean removeInvalidValues = false;
    private final StringBuilder out = new StringBuilder();

    /** Takes the transform type and its options ("true"/"false" texts for the two flags). */
    public void configure(String transformType, String ignoreNames, boolean preserveWhitespace,
        boolean normalizeLineEndings, String removeValues) {
        this.type = (transformType == null || transformType.length() == 0) ? XML : transformType;
        this.ignoreInvalidNames = "true".equalsIgnoreCase(ignoreNames) || "1".equals(ignoreNames);
        this.preserveWhitespace = preserveWhitespace;
        this.normalizeLineEndings = normalizeLineEndings;
        this.removeInvalidValues = "true".equalsIgnoreCase(removeValues) || "1".equals(removeValues);
    }

    public void addText(String text) {
        String clean = clean(text);
        this.out.append(this.type.equals(TEXT) ? clean : escape(clean));
    }

    /** Adds markup; a lenient reader takes a '<' that starts no tag as text. */
    public void addMarkup(String markup, boolean lenient) throws AsnException {
        String m = clean(markup);
        if (this.type.equals(ESCAPE)) {
            this.out.append(escape(m));
            return;
        }
        int pos = 0;
        while (pos < m.length()) {
            int lt = m.indexOf('<', pos);
            String text = m.substring(pos, lt < 0 ? m.length() : lt);
            if (text.trim().length() > 0 || (this.preserveWhitespace && text.length() > 0)) {
                this.out.append(this.type.equals(TEXT) ? unescape(text) : text);
            }
            if (lt < 0) {
                break;
            }
            int gt = m.indexOf('>', lt);
            if (gt < 0) {
                if (!lenient) {
                    throw new AsnException(604, "Unterminated tag in the markup.");
                }
                this.out.append(this.type.equals(TEXT) ? m.substring(lt) : escape(m.substring(lt)));
                break;
            }
            String tag = m.substring(lt, gt + 1);
            pos = gt + 1;
            if (tag.startsWith("<!--") || tag.startsWith("<?") || tag.startsWith("<!")) {
                if (this.type.equals(XML) && tag.startsWith("<!--")) {
                    this.out.append(tag);
                }
                continue;
            }
            String body = tag.substring(tag.startsWith("</") ? 2 : 1, tag.length() - 1).trim();
            int end = 0;
            while (end < body.length() && !Character.isWhitespace(body.charAt(end)) && body.charAt(end) != '/') {
                end++;
            }
            String name = body.substring(0, end);
            if (!isName(name)) {
                if (lenient && name.length() == 0) {
                    this.out.append(this.type.equals(TEXT) ? tag : escape(tag));
                    continue;
                }
                if (!this.ignoreInvalidNames) {
                    throw new AsnException(605, "\"" + name + "\" is not a valid XML name.");
                }
                continue;
            }
            if (this.type.equals(XML)) {
                this.out.append(tag);
            }
        }
    }

    public String build() {
        return this.out.toString();
    }

    private String clean(String s) {
        if (s == null) {
            return "";
        }
        String text = this.normalizeLineEndings ? s.replace("\r\n", "\n").replace('\r', '\n') : s;
        StringBuilder b = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean allowed = c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c <= 0xd7ff)
                || (c >= 0xe000 && c <= 0xfffd) || Character.isSurrogate(c);
            if (allowed) {
                b.append(c);
            } else if (!this.removeInvalidValues) {
                b.append('?');
            }
        }
        return b.toString();
    }

    private static boolean isName(String name) {
        if (name.length() == 0) {
            return false;
        }
        char first = name.charAt(0);
        if (!(Character.isLetter(first) || first == '_' || first == ':')) {
            return false;
        }
        for (int i = 1; i < name.length(); i++) {
            char c = name.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.')) {
                return false;
            }
        }
        return true;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
