package ObroVo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML document read from text that is walked by paths. load and parse read the text (a lenient
 * document also takes text with several top level elements); select finds a node by an absolute
 * path (/a/b[2], steps may be * and @attribute, positions from 1) or by a path relative to the
 * element selected last; currentValue is the text of the node found, and the column accessors list
 * the child elements of the selected element. keyAt and valueAt list the paths and texts of all
 * leaf elements and attributes in document order.
 */
class PathDocument {
    private boolean lenient;
    private String text = "";
    private Document document;
    private Node element;
    private Node current;
    private final List<String> keys = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public void load(String text) {
        this.text = text == null ? "" : text;
        this.document = null;
    }

    /**
     * Reads the loaded text; a document that cannot be read is empty.
     */
    public boolean parse() {
        keys.clear();
        values.clear();
        document = read(text);
        if (document == null && lenient) {
            document = read("<root>" + text + "</root>");
        }
        element = document == null ? null : document.getDocumentElement();
        current = element;
        if (element != null) {
            collect(element, "/" + element.getNodeName());
        }
        return document != null;
    }

    private static Document read(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setExpandEntityReferences(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(null);
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (Exception ex) {
            return null;
        }
    }

    private void collect(Node node, String path) {
        NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            keys.add(path + "/@" + attributes.item(i).getNodeName());
            values.add(attributes.item(i).getNodeValue());
        }
        List<Element> children = elements(node);
        if (children.isEmpty()) {
            keys.add(path);
            values.add(node.getTextContent());
            return;
        }
        for (Element child : children) {
            int position = 1;
            for (Node s = child.getPreviousSibling(); s != null; s = s.getPreviousSibling()) {
                if (s instanceof Element && s.getNodeName().equals(child.getNodeName())) {
                    position++;
                }
            }
            collect(child, path + "/" + child.getNodeName() + "[" + position + "]");
        }
    }

    private static List<Element> elements(Node node) {
        List<Element> list = new ArrayList<Element>();
        for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                list.add((Element) c);
            }
        }
        return list;
    }

    public boolean select(String path) {
        if (document == null || path == null) {
            return false;
        }
        boolean absolute = path.startsWith("/");
        Node node = absolute ? walk(document, path) : walk(element, path);
        if (node == null) {
            if (!absolute) {
                current = element;
            }
            return false;
        }
        if (absolute && !(node instanceof Attr)) {
            element = node;
        }
        current = node;
        return true;
    }

    private static Node walk(Node from, String path) {
        Node node = from;
        for (String step : path.split("/")) {
            if (node == null) {
                return null;
            }
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.startsWith("@")) {
                NamedNodeMap attributes = node.getAttributes();
                node = attributes == null ? null : attributes.getNamedItem(step.substring(1));
                continue;
            }
            int position = 1;
            String name = step;
            int bracket = step.indexOf('[');
            if (bracket > 0 && step.endsWith("]")) {
                name = step.substring(0, bracket);
                try {
                    position = Integer.parseInt(step.substring(bracket + 1, step.length() - 1).trim());
                } catch (NumberFormatException ex) {
                    return null;
                }
            }
            Node found = null;
            int seen = 0;
            for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
                if (c instanceof Element && ("*".equals(name) || c.getNodeName().equalsIgnoreCase(name)) && ++seen == position) {
                    found = c;
                    break;
                }
            }
            node = found;
        }
        return node;
    }

    public String currentValue() {
        return current == null ? null : current.getTextContent();
    }

    public int columnCount() {
        return element == null ? 0 : elements(element).size();
    }

    public String columnName(int index) {
        List<Element> children = element == null ? new ArrayList<Element>() : elements(element);
        return index >= 0 && index < children.size() ? children.get(index).getNodeName() : null;
    }

    public int size() {
        return keys.size();
    }

    public String keyAt(int index) {
        return keys.get(index);
    }

    public String valueAt(int index) {
        return values.get(index);
    }
}
