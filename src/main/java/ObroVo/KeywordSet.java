package ObroVo;

/**
 * The names under which one script keyword may be written; the first one is its canonical name.
 */
public class KeywordSet {
    private final String[] names;

    public KeywordSet(String... names) {
        this.names = names;
    }

    public boolean contains(String name) {
        for (String n : this.names) {
            if (n.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The name the element is written with when it is one of the set, else the canonical name.
     */
    public String nameFor(ScriptElement element) {
        if (element != null && (contains(element.name) || contains(element.localName))) {
            return element.name;
        }
        return this.names[0];
    }
}
