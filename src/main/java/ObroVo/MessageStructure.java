package ObroVo;

import java.io.StringReader;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Base of the header structures of a business message (preamble, delivery header ...). A
 * structure keeps its values in text buffers and knows whether they changed since it was set up.
 * load reads an XML document and has the subclass's parse take its values from it, walking the
 * document with a cursor: moveTo goes to an element by an absolute ("/A/B") or relative path
 * ("child/grandchild", ".." for the parent), and readValue reads the text of the element at a
 * path, optionally moving on by a second path afterwards. A required element that is missing is
 * an error. The format tells which version of the message standard the document follows.
 */
abstract class MessageStructure {
    protected final Object parent;
    protected final String structureName;
    /** Whether a value was set since the structure was set up. */
    protected boolean changed = false;
    private int format = 1;
    private Document document = null;
    private Element cursor = null;

    protected MessageStructure(Object parent, String structureName) {
        this.parent = parent;
        this.structureName = structureName;
    }

    public String getName() {
        return this.structureName;
    }

    /** 0 for the older flat layout of the standard, 1 for the current one. */
    public int getFormat() {
        return this.format;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public boolean isChanged() {
        return this.changed;
    }

    /** Ends the setting up of the defaults: they do not count as changes. */
    protected void finishInitialization() {
        this.changed = false;
    }

    protected void setValue(TextBuffer buffer, String value) {
        buffer.set(value == null ? "" : value);
        this.changed = true;
    }

    protected void setValue(TextBuffer buffer, boolean value) {
        setValue(buffer, value ? "Yes" : "No");
    }

    /** Takes the values of the structure from an XML document. */
    public void load(String xml) throws AsnException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            this.document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new AsnException(e, 3000, "The " + this.structureName + " is not well-formed XML: " + AsnException.describe(e));
        }
        this.cursor = this.document.getDocumentElement();
        parse();
    }

    /** Reads the values from the loaded document. */
    protected abstract void parse() throws AsnException;

    private Element find(String path) {
        if (this.document == null) {
            throw new AsnException(3000, "No " + this.structureName + " document was loaded.");
        }
        Element e = this.cursor;
        String rest = path;
        if (path.startsWith("/")) {
            String[] parts = path.substring(1).split("/");
            Element root = this.document.getDocumentElement();
            if (parts.length == 0 || !localName(root).equals(parts[0])) {
                return null;
            }
            e = root;
            rest = path.substring(1 + parts[0].length());
        }
        for (String part : rest.split("/")) {
            if (part.length() == 0 || part.equals(".")) {
                continue;
            }
            if (part.equals("..")) {
                Node p = e.getParentNode();
                if (!(p instanceof Element)) {
                    return null;
                }
                e = (Element) p;
                continue;
            }
            Element next = null;
            for (Node n = e.getFirstChild(); n != null && next == null; n = n.getNextSibling()) {
                if (n instanceof Element && localName(n).equals(part)) {
                    next = (Element) n;
                }
            }
            if (next == null) {
                return null;
            }
            e = next;
        }
        return e;
    }

    private static String localName(Node n) {
        String name = n.getNodeName();
        int colon = name.indexOf(':');
        return colon < 0 ? name : name.substring(colon + 1);
    }

    private Element require(String path, boolean required) throws AsnException {
        Element e = find(path);
        if (e == null && required) {
            throw new AsnException(3001, "The " + this.structureName + " lacks the required element \"" + path + "\".");
        }
        return e;
    }

    /** Moves the cursor to the element at the path; false (and no move) when it is not there. */
    protected boolean moveTo(String path, boolean required) throws AsnException {
        Element e = require(path, required);
        if (e == null) {
            return false;
        }
        this.cursor = e;
        return true;
    }

    /** Reads the text of the element at the path; the buffer is left as it is when it is not there. */
    protected void readValue(TextBuffer buffer, String path, boolean required) throws AsnException {
        Element e = require(path, required);
        if (e != null) {
            buffer.set(e.getTextContent().trim());
        }
    }

    /** Moves to the element at the path, reads its text, then moves on by returnPath. */
    protected void readValue(TextBuffer buffer, String path, String returnPath, boolean required) throws AsnException {
        if (moveTo(path, required)) {
            buffer.set(this.cursor.getTextContent().trim());
            moveTo(returnPath, true);
        }
    }
}
