package ObroVo;

import java.util.Vector;

/**
 * An element of an RSS document: its name and value, and (for a container such as channel or
 * item) its child elements. Properties are read and written by paths of child names
 * ("image/title"); setting one makes the elements on its path that are missing.
 */
public class RssElement extends Vector implements Cloneable {
    protected String name;
    protected String value;
    /** Whether the element holds child elements rather than a value. */
    protected boolean container = false;

    public RssElement(String name, String value) {
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    /** Drops the children and the value. */
    public void reset() {
        this.removeAllElements();
        this.value = "";
    }

    private RssElement child(String childName, boolean create) {
        for (int i = 0; i < size(); i++) {
            Object o = elementAt(i);
            if (o instanceof RssElement && ((RssElement) o).name.equals(childName)) {
                return (RssElement) o;
            }
        }
        if (!create) {
            return null;
        }
        RssElement made = new RssElement(childName, "");
        this.container = true;
        add(made);
        return made;
    }

    /** The value at the path, "" when there is no such element. */
    public String getProperty(String path) throws AsnException {
        RssElement e = this;
        for (String part : split(path)) {
            e = e.child(part, false);
            if (e == null) {
                return "";
            }
        }
        return e.value;
    }

    public void setProperty(String path, String newValue) throws AsnException {
        RssElement e = this;
        for (String part : split(path)) {
            e = e.child(part, true);
        }
        e.value = newValue == null ? "" : newValue;
    }

    private static String[] split(String path) {
        if (path == null || path.length() == 0 || path.startsWith("/") || path.endsWith("/")) {
            throw new AsnException(201, "Invalid RSS property path \"" + path + "\".");
        }
        return path.split("/");
    }

    @Override
    public Object clone() {
        RssElement copy = new RssElement(this.name, this.value);
        copy.container = this.container;
        for (int i = 0; i < size(); i++) {
            Object o = elementAt(i);
            copy.add(o instanceof RssElement ? ((RssElement) o).clone() : o);
        }
        return copy;
    }
}
