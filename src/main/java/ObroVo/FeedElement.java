package ObroVo;

import java.util.Vector;

/**
 * An element of an Atom feed document: its name and child elements, kept in document order.
 * Children are found, inserted and removed by position, by name or as objects.
 */
class FeedElement {
    private String name = "";
    private final Vector<FeedElement> children = new Vector<FeedElement>();

    public FeedElement() {
    }

    public FeedElement(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public int count() {
        return this.children.size();
    }

    public FeedElement nodeAt(int index) {
        return this.children.get(index);
    }

    /** The first child with the name, or null. */
    public FeedElement findNamed(String childName) {
        for (FeedElement child : this.children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    /** Removes the first child with the name. */
    public void removeNamed(String childName) {
        FeedElement child = findNamed(childName);
        if (child != null) {
            this.children.remove(child);
        }
    }

    public void insertNode(FeedElement node, int index) {
        this.children.add(Math.max(0, Math.min(index, this.children.size())), node);
    }

    public void appendNode(FeedElement node) {
        this.children.add(node);
    }

    public void removeNode(FeedElement node) {
        this.children.remove(node);
    }

    public void removeAt(int index) {
        if (index >= 0 && index < this.children.size()) {
            this.children.remove(index);
        }
    }
}
