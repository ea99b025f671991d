package ObroVo;

import java.util.Vector;

/**
 * Runs a block of a script: the document node and every rsb:script. A block with a method
 * attribute runs only for the method of the run (GET, POST, MERGE, DELETE, GETDELETED ...).
 * The children of a block run in order: nested blocks, conditions (rsb:check), rsb:print text,
 * rsb:set (attr="item.name" value="text with [references]"), rsb:call (op, in, out/output/item:
 * runs the body once per row the operation returns, with the row as the output item) and
 * rsb:push (sends a row to the output: the item it names, the output item of the enclosing
 * call, or every row of the operation it names with op). rsb:info only declares the script.
 */
public class RootElement {
    private final ScriptElement element;
    private final ScriptSource owner;

    public RootElement(ScriptElement element, ScriptSource owner) {
        this.element = element;
        this.owner = owner;
    }

    public ScriptSource getOwner() {
        return this.owner;
    }

    public ScriptElement getElement() {
        return this.element;
    }

    public void execute(ExecutionContext2 context) throws ConnectorException2 {
        if (context.variables == null) {
            throw new ScriptException("rsb:execute", "The script has no items to run with.", this.element);
        }
        run(context.variables);
    }

    public void run(ScriptStack stack) throws ConnectorException2 {
        String method = this.element.getAttribute("method");
        if (method != null && !method.equalsIgnoreCase(stack.getMethod())) {
            return;
        }
        runChildren(this.element, stack);
    }

    /** Runs the children of an element until one of them stops the block. */
    public static void runChildren(ScriptElement parent, ScriptStack stack) throws ConnectorException2 {
        Vector<ScriptElement> children = parent.children;
        for (int i = 0; i < children.size(); i++) {
            runElement(children.get(i), stack);
            if (stack.takeStop()) {
                return;
            }
        }
    }

    private static void runElement(ScriptElement el, ScriptStack stack) throws ConnectorException2 {
        Object handle = el.handle;
        if (handle instanceof RootElement) {
            ((RootElement) handle).run(stack);
        } else if (handle instanceof TextNode) {
            ((TextNode) handle).execute(stack);
        } else if (handle instanceof ConditionOperation) {
            ((ConditionOperation) handle).execute(stack);
        } else if (!XmlRules.DEFAULT.isRestricted(el.name)) {
            runChildren(el, stack);
        } else if (el.isKeyword("set")) {
            String attr = required(el, "attr");
            stack.setValue(attr, stack.evaluate(el.getAttribute("value", ""), el));
        } else if (el.isKeyword("call")) {
            call(el, stack, false);
        } else if (el.isKeyword("push")) {
            if (el.getAttribute("op") != null) {
                call(el, stack, true);
            } else {
                String itemName = el.getAttribute("item", el.getAttribute("output", OperationRunner.OUTPUT_ITEM));
                ConnectionProperties2 item = stack.getItem(itemName, false);
                if (item == null) {
                    throw new ScriptException("rsb:push", "The item '" + itemName + "' does not exist.", el);
                }
                stack.emit(item);
            }
        }
        // rsb:info declares the script and does not run
    }

    // rsb:call and rsb:push op=...: one run of the body (or one push) per row of the operation
    private static void call(final ScriptElement el, final ScriptStack stack, final boolean push) throws ConnectorException2 {
        String op = required(el, "op");
        ConnectionProperties2 inputs = new ConnectionProperties2();
        String in = el.getAttribute("in");
        if (in == null) {
            copyItem(stack.getItem(ScriptStack.DEFAULT_ITEM, false), inputs);
            copyItem(stack.getItem("_input", false), inputs);
        } else {
            for (String name : in.split(",")) {
                if (name.trim().length() > 0) {
                    copyItem(stack.getItem(name.trim(), false), inputs);
                }
            }
        }
        String outName = el.getAttribute("out", el.getAttribute("output", el.getAttribute("item", OperationRunner.OUTPUT_ITEM)));
        final String outputItem = outName;
        ResponseCollector rows = new ResponseCollector() {
            @Override
            public void collect(ConnectionProperties2 row) throws ConnectorException2 {
                if (push) {
                    stack.emit(row);
                    return;
                }
                stack.openScope();
                try {
                    stack.setItem(outputItem, row);
                    runChildren(el, stack);
                } finally {
                    stack.closeScope();
                }
            }
        };
        try {
            stack.getRunner().callOperation(op, inputs, stack.getAttributes(), rows);
        } catch (ScriptException e) {
            throw e;
        } catch (ConnectorException2 e) {
            throw new ScriptException(e.getCode(), e.getMessage(), el, e);
        }
    }

    private static void copyItem(ConnectionProperties2 item, ConnectionProperties2 target) {
        if (item != null) {
            target.putAll(item);
        }
    }

    private static String required(ScriptElement el, String name) throws ScriptException {
        String value = el.getAttribute(name);
        if (value == null || value.length() == 0) {
            throw new ScriptException(el.name, "The attribute '" + name + "' must be specified for " + el.name + ".", el);
        }
        return value;
    }
}
