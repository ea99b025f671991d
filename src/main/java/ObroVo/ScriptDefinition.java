package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed script with what its rsb:info declares: the title, the description, the other info
 * attributes (other:ishidden ...), the columns (attr), the inputs (input) and the outputs
 * (output), each as an item of its attributes (name, xs:type, key, required, desc ...).
 */
class ScriptDefinition {
    private final String name;
    private final RsbScriptHandler handler;
    private ScriptElement info;
    private final List<ConnectionProperties2> columns = new ArrayList<ConnectionProperties2>();
    private final List<ConnectionProperties2> inputs = new ArrayList<ConnectionProperties2>();
    private final List<ConnectionProperties2> outputs = new ArrayList<ConnectionProperties2>();

    public ScriptDefinition(String name, RsbScriptHandler handler) {
        this.name = name;
        this.handler = handler;
        this.info = findInfo(handler.rootNode);
        if (this.info != null) {
            for (ScriptElement child : this.info.children) {
                String kind = child.localName.toLowerCase();
                List<ConnectionProperties2> target = kind.equals("attr") ? this.columns
                        : kind.equals("input") ? this.inputs : kind.equals("output") ? this.outputs : null;
                if (target != null) {
                    ConnectionProperties2 entry = new ConnectionProperties2();
                    for (int i = 0; i < child.attributes.size(); i++) {
                        ScriptAttribute attr = (ScriptAttribute) child.attributes.get(i);
                        entry.set(attr.getName(), attr.getValue());
                    }
                    target.add(entry);
                }
            }
        }
    }

    /**
     * Parses the named script file (an embedded script or a file on disk); null when there is
     * no such script.
     */
    public static ScriptDefinition load(String fileName) throws ConnectorException2 {
        RsbScriptHandler handler = new RsbScriptHandler(fileName);
        if (!handler.isScriptAvailable()) {
            return null;
        }
        handler.run();
        return new ScriptDefinition(RsbUtils.nameOf(fileName), handler);
    }

    private static ScriptElement findInfo(ScriptElement node) {
        if (node == null) {
            return null;
        }
        if (node.isKeyword("info")) {
            return node;
        }
        for (ScriptElement child : node.children) {
            ScriptElement found = findInfo(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public String getName() {
        return this.name;
    }

    public RsbScriptHandler getHandler() {
        return this.handler;
    }

    public String getTitle() {
        return this.info == null ? this.name : this.info.getAttribute("title", this.name);
    }

    public String getDescription() {
        if (this.info == null) {
            return null;
        }
        return this.info.getAttribute("description", this.info.getAttribute("desc"));
    }

    /** An attribute of the rsb:info element (such as other:ishidden), or null. */
    public String getInfoAttribute(String attributeName) {
        return this.info == null ? null : this.info.getAttribute(attributeName);
    }

    public List<ConnectionProperties2> getColumns() {
        return this.columns;
    }

    public List<ConnectionProperties2> getInputs() {
        return this.inputs;
    }

    public List<ConnectionProperties2> getOutputs() {
        return this.outputs;
    }

    /** The value that a set element of the script gives the attribute (a table's own fetchxml), or null. */
    public String getSetValue(String attributeName) {
        return findSetValue(this.handler.rootNode, attributeName);
    }

    private static String findSetValue(ScriptElement node, String attributeName) {
        if (node.isKeyword("set") && attributeName.equalsIgnoreCase(node.getAttribute("attr"))) {
            return node.getAttribute("value");
        }
        for (ScriptElement child : node.children) {
            String value = findSetValue(child, attributeName);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** True for a script that runs per method (a table), false for a procedure. */
    public boolean hasMethods() {
        return hasMethodBlock(this.handler.rootNode);
    }

    private static boolean hasMethodBlock(ScriptElement node) {
        if (node.isKeyword("script") && node.getAttribute("method") != null) {
            return true;
        }
        for (ScriptElement child : node.children) {
            if (hasMethodBlock(child)) {
                return true;
            }
        }
        return false;
    }
}
