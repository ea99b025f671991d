package ObroVo;

/**
 * One step of a simple XPath: an optional axis ("self::" or ".", "descendant::",
 * "descendant-or-self::", "child::", "attribute::" or "@"), a name test (a name, "prefix:*" or
 * "*") and predicates: a position "[2]", an attribute "[@id]" or an attribute value
 * "[@id='x']". parse returns 0 for a step it understands, 1 otherwise.
 */
class PathStep {
    private static final int CHILD = 0;
    private static final int SELF = 1;
    private static final int DESCENDANT = 2;
    private static final int ATTRIBUTE = 3;

    private int axis;
    private String nameTest;
    private int position;
    private String predicateAttribute;
    private String predicateValue;

    public PathStep() {
        reset();
    }

    public void reset() {
        this.axis = CHILD;
        this.nameTest = "*";
        this.position = 0;
        this.predicateAttribute = null;
        this.predicateValue = null;
    }

    public int parse(String text) {
        reset();
        String step = text == null ? "" : text.trim();
        if (step.equals(".")) {
            this.axis = SELF;
            return 0;
        }
        if (step.startsWith("@")) {
            this.axis = ATTRIBUTE;
            step = step.substring(1);
        } else if (step.startsWith("attribute::")) {
            this.axis = ATTRIBUTE;
            step = step.substring(11);
        } else if (step.startsWith("self::")) {
            this.axis = SELF;
            step = step.substring(6);
        } else if (step.startsWith("descendant-or-self::")) {
            this.axis = DESCENDANT;
            step = step.substring(20);
        } else if (step.startsWith("descendant::")) {
            this.axis = DESCENDANT;
            step = step.substring(12);
        } else if (step.startsWith("child::")) {
            step = step.substring(7);
        }
        int bracket = step.indexOf('[');
        String name = (bracket < 0 ? step : step.substring(0, bracket)).trim();
        if (name.length() == 0 || name.indexOf("::") >= 0) {
            return 1;
        }
        this.nameTest = name;
        while (bracket >= 0) {
            int close = step.indexOf(']', bracket);
            if (close < 0 || this.axis == ATTRIBUTE) {
                return 1;
            }
            String predicate = step.substring(bracket + 1, close).trim();
            if (predicate.startsWith("@")) {
                int eq = predicate.indexOf('=');
                this.predicateAttribute = (eq < 0 ? predicate.substring(1) : predicate.substring(1, eq)).trim();
                if (eq >= 0) {
                    String v = predicate.substring(eq + 1).trim();
                    if (v.length() < 2 || (v.charAt(0) != '\'' && v.charAt(0) != '"') || v.charAt(v.length() - 1) != v.charAt(0)) {
                        return 1;
                    }
                    this.predicateValue = v.substring(1, v.length() - 1);
                }
            } else {
                try {
                    this.position = Integer.parseInt(predicate);
                } catch (NumberFormatException e) {
                    return 1;
                }
                if (this.position < 1) {
                    return 1;
                }
            }
            bracket = step.indexOf('[', close);
            if (bracket < 0 && close + 1 < step.length()) {
                return 1;
            }
        }
        return 0;
    }

    public boolean isSelfAxis() {
        return this.axis == SELF;
    }

    public boolean isDescendantAxis() {
        return this.axis == DESCENDANT;
    }

    /** The position the step asks for among the matching children (0: any). */
    public int getLookAhead() {
        return this.position;
    }

    private boolean nameMatches(String name) {
        if (this.nameTest.equals("*")) {
            return true;
        }
        if (this.nameTest.endsWith(":*")) {
            return name.startsWith(this.nameTest.substring(0, this.nameTest.length() - 1));
        }
        if (this.nameTest.indexOf(':') >= 0) {
            return name.equals(this.nameTest);
        }
        int colon = name.indexOf(':');
        return (colon < 0 ? name : name.substring(colon + 1)).equals(this.nameTest);
    }

    /** Whether an element passes the name test and the attribute predicate. */
    public boolean matchesNode(XmlNode node) {
        if (node == null || !node.isElement() || this.axis == ATTRIBUTE || !nameMatches(node.getName())) {
            return false;
        }
        if (this.predicateAttribute != null) {
            String value = node.getAttribute(this.predicateAttribute);
            return value != null && (this.predicateValue == null || this.predicateValue.equals(value));
        }
        return true;
    }

    /** Whether an attribute node passes an attribute step. */
    public boolean matchesAttribute(XmlNode node) {
        return node != null && node.isAttribute() && this.axis == ATTRIBUTE && nameMatches(node.getName());
    }
}
