package ObroVo;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * An incremental (push) XML parser: text is fed in pieces of any size and each construct is
 * reported as soon as it is complete, so a caller feeding one character at a time sees an
 * element's events right after its closing '>'. Subclasses override the hooks they need:
 * startElement/endElement (namespace URI, local name, qualified name, whether the element was
 * empty), onAttributeName/onAttributeValue for each attribute of a start tag (before its
 * startElement), onCharacters (text with entities replaced, and the local name of the element
 * holding it), onComment, onSql (processing instructions, "target data"), onStartDocument and
 * onXmlDeclaration, onDocumentFormat (a DOCTYPE), onResolveEntity for entities it does not know
 * and onError. getCurrentXml gives the source text of the construct being reported, getAttribute
 * the attributes of the start tag and getText the text directly inside the element that ends.
 * A strict parser treats unbound prefixes and mismatched end tags as errors; a relaxed one
 * keeps going (an unbound prefix then stays part of the local name). Errors are kept until
 * processInput or finishParse reports them.
 */
class BaseAlgorithmMapper {
    protected final Object owner;
    protected final Object context;
    /** True when the parser is not strict. */
    protected boolean relaxed = false;

    private boolean active = true;
    private boolean preserveWhitespace = false;
    private boolean reportComments = false;
    private boolean reportDeclarations = false;
    private String defaultNamespace = "";
    private String encoding = "UTF-8";

    private StringBuilder pending = new StringBuilder();
    private boolean documentStarted;
    private String currentXml = "";
    private Vector<String[]> attributes = new Vector<String[]>();
    private Vector<String> openNames = new Vector<String>();
    private Vector<StringBuilder> openTexts = new Vector<StringBuilder>();
    private Vector<Map<String, String>> scopes = new Vector<Map<String, String>>();
    private String endedText = "";
    private Exception error;

    public BaseAlgorithmMapper(Object owner, Object context) {
        this.owner = owner;
        this.context = context;
    }

    // ---------------------------------------------------------------- settings

    public void setStrict(boolean strict) {
        this.relaxed = !strict;
    }

    public void setPreserveWhitespace(boolean preserve) {
        this.preserveWhitespace = preserve;
    }

    public void setReportComments(boolean report) {
        this.reportComments = report;
    }

    public void setReportDeclarations(boolean report) {
        this.reportDeclarations = report;
    }

    /** The namespace of unprefixed names where no xmlns attribute gives one. */
    public void setDefaultNamespace(String uri) {
        this.defaultNamespace = uri == null ? "" : uri;
    }

    /** An inactive parser ignores what it is fed. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** The encoding named by the last XML declaration, UTF-8 when none was read. */
    public String getEncoding() {
        return this.encoding;
    }

    // ---------------------------------------------------------------- state

    /** Starts a new document: all input, open elements and errors are dropped. */
    public void reset() {
        clear();
    }

    /** Drops the input read so far and the open elements. */
    public void clear() {
        this.pending.setLength(0);
        this.documentStarted = false;
        this.currentXml = "";
        this.attributes.clear();
        this.openNames.clear();
        this.openTexts.clear();
        this.scopes.clear();
        this.endedText = "";
        this.error = null;
    }

    /** Frees the buffers; the parser takes no more input until it is made active again. */
    public void release() {
        clear();
        this.pending = new StringBuilder();
        this.active = false;
    }

    /** Keeps an error to be reported by processInput or finishParse; null drops the kept one. */
    public void setError(Exception e) {
        this.error = e;
    }

    /** Reports the error kept while parsing, if there is one. */
    public void processInput() throws AsnException {
        Exception e = this.error;
        if (e != null) {
            this.error = null;
            throw e instanceof AsnException ? (AsnException) e : new AsnException(e, 603, AsnException.describe(e));
        }
    }

    public String getCurrentXml() {
        return this.currentXml;
    }

    /** An attribute of the current start tag by qualified or local name, "" when it is not there. */
    public String getAttribute(String name) {
        for (String[] a : this.attributes) {
            if (a[0].equals(name) || localPart(a[0]).equals(name)) {
                return a[1];
            }
        }
        return "";
    }

    /** The text directly inside the element that ends (in endElement), else the text so far. */
    public String getText() {
        if (this.endedText != null) {
            return this.endedText;
        }
        return this.openTexts.isEmpty() ? "" : this.openTexts.lastElement().toString();
    }

    protected static int lengthOf(String s) {
        return s == null ? 0 : s.length();
    }

    // ---------------------------------------------------------------- hooks

    public void onStartDocument(String encoding) {
    }

    public void onXmlDeclaration(String version, String encoding) {
    }

    public void onDocumentFormat(String doctype) {
    }

    public void onComment(String comment) {
    }

    /** Asked for an entity that is not predefined; a value appended to the buffer replaces it. */
    public void onResolveEntity(String name, StringBuffer value) {
    }

    public void startElement(String namespace, String localName, String qualifiedName, boolean empty) {
    }

    public void endElement(String namespace, String localName, String qualifiedName, boolean empty) {
    }

    public void onAttributeName(String name) {
    }

    public void onAttributeValue(String value) {
    }

    public void onCharacters(String text, String elementName) {
    }

    public void onSql(String instruction) {
    }

    public void onError(int code, String message) {
    }

    // ---------------------------------------------------------------- parsing

    public void parse(String data) throws AsnException {
        if (data != null) {
            parse(data.toCharArray(), 0, data.length());
        }
    }

    public void parse(char[] chars, int start, int length) throws AsnException {
        if (!this.active || length <= 0) {
            return;
        }
        this.pending.append(chars, start, length);
        consume(false);
    }

    /** Ends the document: reports text left over, checks that every element was closed and reports errors. */
    public void finishParse() throws AsnException {
        if (this.active) {
            consume(true);
            if (this.pending.length() > 0) {
                fail("XML data is incomplete: \"" + this.pending + "\".");
                this.pending.setLength(0);
            }
            if (!this.openNames.isEmpty()) {
                fail("XML data is incomplete: element \"" + this.openNames.lastElement() + "\" is not closed.");
            }
        }
        processInput();
    }

    private void fail(String message) {
        onError(603, message);
        if (this.error == null) {
            this.error = new AsnException(603, message);
        }
    }

    private void consume(boolean atEnd) {
        while (this.pending.length() > 0) {
            if (this.pending.charAt(0) != '<') {
                int lt = this.pending.indexOf("<");
                if (lt < 0 && !atEnd) {
                    return;
                }
                int end = lt < 0 ? this.pending.length() : lt;
                String raw = this.pending.substring(0, end);
                this.pending.delete(0, end);
                text(raw, decode(raw));
                continue;
            }
            int end = constructEnd();
            if (end < 0) {
                return;
            }
            String raw = this.pending.substring(0, end);
            this.pending.delete(0, end);
            markup(raw);
        }
    }

    // where the markup at the start of the pending text ends, -1 while it is incomplete
    private int constructEnd() {
        StringBuilder p = this.pending;
        if (startsWith("<!--")) {
            int i = p.indexOf("-->", 4);
            return i < 0 ? -1 : i + 3;
        }
        if (startsWith("<![CDATA[")) {
            int i = p.indexOf("]]>", 9);
            return i < 0 ? -1 : i + 3;
        }
        if (startsWith("<?")) {
            int i = p.indexOf("?>", 2);
            return i < 0 ? -1 : i + 2;
        }
        if (p.length() < 9 && "<!DOCTYPE".startsWith(p.toString())) {
            return -1;
        }
        boolean doctype = startsWith("<!DOCTYPE");
        char quote = 0;
        int depth = 0;
        for (int i = 1; i < p.length(); i++) {
            char c = p.charAt(i);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (doctype && c == '[') {
                depth++;
            } else if (doctype && c == ']') {
                depth--;
            } else if (c == '>' && depth <= 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private boolean startsWith(String prefix) {
        if (this.pending.length() < prefix.length()) {
            return false;
        }
        return this.pending.substring(0, prefix.length()).equals(prefix);
    }

    private void startDocument(String raw, String declaredEncoding) {
        if (this.documentStarted) {
            return;
        }
        this.documentStarted = true;
        this.currentXml = raw;
        onStartDocument(declaredEncoding);
    }

    private void text(String raw, String value) {
        startDocument("", "");
        if (value.trim().length() == 0 && !this.preserveWhitespace) {
            return;
        }
        if (this.openNames.isEmpty() && value.trim().length() > 0) {
            fail("XML data is invalid: text outside the document element.");
            return;
        }
        if (!this.openTexts.isEmpty()) {
            this.openTexts.lastElement().append(value);
        }
        this.currentXml = raw;
        this.endedText = null;
        onCharacters(value, this.openNames.isEmpty() ? "" : localPart(this.openNames.lastElement()));
    }

    private void markup(String raw) {
        if (raw.startsWith("<?")) {
            String body = raw.substring(2, raw.length() - 2).trim();
            if (body.startsWith("xml ") || body.equals("xml")) {
                String version = pseudoAttribute(body, "version");
                String declared = pseudoAttribute(body, "encoding");
                if (declared.length() > 0) {
                    this.encoding = declared;
                }
                startDocument(raw, declared);
                if (this.reportDeclarations) {
                    onXmlDeclaration(version, declared);
                }
                return;
            }
            startDocument("", "");
            this.currentXml = raw;
            onSql(body);
            return;
        }
        startDocument("", "");
        this.currentXml = raw;
        if (raw.startsWith("<!--")) {
            if (this.reportComments) {
                onComment(raw.substring(4, raw.length() - 3));
            }
        } else if (raw.startsWith("<![CDATA[")) {
            String value = raw.substring(9, raw.length() - 3);
            if (this.openTexts.isEmpty()) {
                fail("XML data is invalid: CDATA outside the document element.");
                return;
            }
            this.openTexts.lastElement().append(value);
            this.endedText = null;
            onCharacters(value, localPart(this.openNames.lastElement()));
        } else if (raw.startsWith("<!")) {
            if (this.reportDeclarations) {
                onDocumentFormat(raw);
            }
        } else if (raw.startsWith("</")) {
            endTag(raw.substring(2, raw.length() - 1).trim(), false);
        } else {
            startTag(raw);
        }
    }

    private static String pseudoAttribute(String body, String name) {
        int i = body.indexOf(name + "=");
        if (i < 0 || i + name.length() + 2 > body.length()) {
            return "";
        }
        char quote = body.charAt(i + name.length() + 1);
        int end = body.indexOf(quote, i + name.length() + 2);
        return end < 0 ? "" : body.substring(i + name.length() + 2, end);
    }

    private void startTag(String raw) {
        boolean empty = raw.endsWith("/>");
        String body = raw.substring(1, raw.length() - (empty ? 2 : 1));
        int n = 0;
        while (n < body.length() && !Character.isWhitespace(body.charAt(n))) {
            n++;
        }
        String qName = body.substring(0, n);
        if (qName.length() == 0) {
            fail("XML data is invalid: a tag has no name.");
            return;
        }
        this.attributes.clear();
        Map<String, String> scope = new HashMap<String, String>();
        int pos = n;
        while (pos < body.length()) {
            while (pos < body.length() && Character.isWhitespace(body.charAt(pos))) {
                pos++;
            }
            if (pos >= body.length()) {
                break;
            }
            int eq = body.indexOf('=', pos);
            if (eq < 0) {
                fail("XML data is invalid: attribute without a value in <" + qName + ">.");
                break;
            }
            String name = body.substring(pos, eq).trim();
            int q = eq + 1;
            while (q < body.length() && Character.isWhitespace(body.charAt(q))) {
                q++;
            }
            char quote = q < body.length() ? body.charAt(q) : 0;
            int close = (quote == '"' || quote == '\'') ? body.indexOf(quote, q + 1) : -1;
            if (close < 0) {
                fail("XML data is invalid: attribute value not quoted in <" + qName + ">.");
                break;
            }
            String value = decode(body.substring(q + 1, close));
            this.attributes.add(new String[] { name, value });
            if (name.equals("xmlns")) {
                scope.put("", value);
            } else if (name.startsWith("xmlns:")) {
                scope.put(name.substring(6), value);
            }
            pos = close + 1;
        }
        this.scopes.add(scope);
        this.openNames.add(qName);
        this.openTexts.add(new StringBuilder());
        String savedXml = this.currentXml;
        this.currentXml = "";
        for (String[] a : this.attributes) {
            onAttributeName(a[0]);
            onAttributeValue(a[1]);
        }
        this.currentXml = savedXml;
        this.endedText = null;
        startElement(namespaceOf(qName), resolvedLocal(qName), qName, empty);
        if (empty) {
            // the tag's text went with the start: the end of an empty element has none of its own
            this.currentXml = "";
            endTag(qName, true);
        }
    }

    private void endTag(String qName, boolean empty) {
        if (this.openNames.isEmpty()) {
            fail("XML data is invalid: end tag </" + qName + "> without a start tag.");
            return;
        }
        String open = this.openNames.lastElement();
        if (!open.equals(qName)) {
            fail("XML data is invalid: expected </" + open + "> but found </" + qName + ">.");
            if (!this.relaxed) {
                return;
            }
            qName = open;
        }
        String ns = namespaceOf(qName);
        String local = resolvedLocal(qName);
        this.endedText = this.openTexts.lastElement().toString();
        endElement(ns, local, qName, empty);
        this.openNames.remove(this.openNames.size() - 1);
        this.openTexts.remove(this.openTexts.size() - 1);
        this.scopes.remove(this.scopes.size() - 1);
        this.endedText = null;
    }

    private static String localPart(String qName) {
        int colon = qName.indexOf(':');
        return colon < 0 ? qName : qName.substring(colon + 1);
    }

    private String lookup(String prefix) {
        for (int i = this.scopes.size() - 1; i >= 0; i--) {
            String uri = this.scopes.get(i).get(prefix);
            if (uri != null) {
                return uri;
            }
        }
        if (prefix.equals("xml")) {
            return "http://www.w3.org/XML/1998/namespace";
        }
        return prefix.length() == 0 ? this.defaultNamespace : null;
    }

    private String namespaceOf(String qName) {
        int colon = qName.indexOf(':');
        String uri = lookup(colon < 0 ? "" : qName.substring(0, colon));
        return uri == null ? "" : uri;
    }

    // the local name; a prefix no xmlns binds stays in it (a strict parser reports it)
    private String resolvedLocal(String qName) {
        int colon = qName.indexOf(':');
        if (colon < 0) {
            return qName;
        }
        if (lookup(qName.substring(0, colon)) == null) {
            if (!this.relaxed) {
                fail("XML data is invalid: the prefix of \"" + qName + "\" is not bound to a namespace.");
            }
            return qName;
        }
        return qName.substring(colon + 1);
    }

    // replaces character and entity references
    private String decode(String raw) {
        int amp = raw.indexOf('&');
        if (amp < 0) {
            return raw;
        }
        StringBuilder out = new StringBuilder(raw.length());
        int pos = 0;
        while (amp >= 0) {
            out.append(raw, pos, amp);
            int semi = raw.indexOf(';', amp);
            if (semi < 0) {
                fail("XML data is invalid: unterminated entity reference.");
                out.append(raw.substring(amp));
                return out.toString();
            }
            String name = raw.substring(amp + 1, semi);
            String value = entity(name);
            out.append(value == null ? raw.substring(amp, semi + 1) : value);
            pos = semi + 1;
            amp = raw.indexOf('&', pos);
        }
        out.append(raw.substring(pos));
        return out.toString();
    }

    private String entity(String name) {
        if (name.equals("lt")) return "<";
        if (name.equals("gt")) return ">";
        if (name.equals("amp")) return "&";
        if (name.equals("quot")) return "\"";
        if (name.equals("apos")) return "'";
        if (name.startsWith("#")) {
            try {
                int code = name.startsWith("#x") || name.startsWith("#X")
                    ? Integer.parseInt(name.substring(2), 16) : Integer.parseInt(name.substring(1));
                return new String(Character.toChars(code));
            } catch (IllegalArgumentException e) {
                fail("XML data is invalid: bad character reference &" + name + ";.");
                return null;
            }
        }
        StringBuffer value = new StringBuffer();
        onResolveEntity(name, value);
        if (value.length() > 0) {
            return value.toString();
        }
        if (!this.relaxed) {
            fail("XML data is invalid: unknown entity &" + name + ";.");
        }
        return null;
    }
}
