package ObroVo;

import java.util.Hashtable;

/**
 * A request to run a script: the method that selects its blocks (GET, POST ...), the context it is
 * run from, the table it is about, flags, the script file, the most rows wanted (-1: all), what
 * kind of call it is and the arguments that become the script's _input item.
 */
class OperationCall {
    private final String method;
    private final OperationContext parent;
    private final String tableName;
    private final int flags;
    private final String scriptName;
    private final int maxRows;
    private final CallType type;
    private final Hashtable arguments;

    public OperationCall(String method, OperationContext parent, String tableName, int flags, String scriptName,
            int maxRows, CallType type, Hashtable arguments) {
        this.method = method;
        this.parent = parent;
        this.tableName = tableName;
        this.flags = flags;
        this.scriptName = scriptName;
        this.maxRows = maxRows;
        this.type = type;
        this.arguments = arguments == null ? new Hashtable() : arguments;
    }

    public String getMethod() {
        return this.method;
    }

    public OperationContext getParent() {
        return this.parent;
    }

    public String getTableName() {
        return this.tableName;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getScriptName() {
        return this.scriptName;
    }

    public int getMaxRows() {
        return this.maxRows;
    }

    public CallType getType() {
        return this.type;
    }

    public Hashtable getArguments() {
        return this.arguments;
    }

    /**
     * The arguments as an item: a text value as it is, a list of values as an indexed value
     * (name#1, name#2 ...), any other value by its text.
     */
    public ConnectionProperties2 toInput() {
        ConnectionProperties2 input = new ConnectionProperties2();
        for (Object key : this.arguments.keySet()) {
            Object value = this.arguments.get(key);
            String name = key.toString();
            if (value instanceof java.util.List) {
                java.util.List list = (java.util.List) value;
                for (int i = 0; i < list.size(); i++) {
                    input.set(name, list.get(i) == null ? null : list.get(i).toString(), i);
                }
            } else {
                input.set(name, value == null ? null : value.toString());
            }
        }
        return input;
    }
}
