package ObroVo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Runs the scripts of a connection and the operations they call. A script is found by its file
 * name among the embedded scripts or on disk, parsed once and kept. An operation name such as
 * dynamicscrmadoExecuteSelect is the module (dynamicscrmado) and the operation (ExecuteSelect);
 * ClassRegistry gives the class registered as DYNAMICSCRMADOOPS.EXECUTESELECT. The operation runs
 * with a CrmExecutor context that gets the inputs and the objects of the caller and sends every
 * row the operation completes to the caller's collector. An operation refused because its CRM
 * session expired runs once more with a new session.
 */
class OperationRunner {
    /** The item that holds the current row of an rsb:call when it names none. */
    public static final String OUTPUT_ITEM = "_out";

    private final Hashtable<String, ScriptDefinition> scripts = new Hashtable<String, ScriptDefinition>();

    /**
     * The parsed script of that file name, or null when there is none.
     */
    public ScriptDefinition findScript(String fileName) throws ConnectorException2 {
        if (fileName == null) {
            return null;
        }
        String key = RsbUtils.fileNameOf(RsbUtils.normalize(null, fileName)).toLowerCase();
        synchronized (this.scripts) {
            ScriptDefinition script = this.scripts.get(key);
            if (script == null) {
                script = ScriptDefinition.load(fileName);
                if (script != null) {
                    this.scripts.put(key, script);
                }
            }
            return script;
        }
    }

    /**
     * A context for running the call: its arguments are the inputs; the objects and the row
     * collector come from the parent context when there is one.
     */
    public OperationContext createContext(OperationCall call, OperationContext parent) {
        CrmExecutor parentExecutor = parent instanceof CrmExecutor ? (CrmExecutor) parent : null;
        ResponseCollector sink = parentExecutor == null ? null : parentExecutor.getCollector();
        return new CrmExecutor(this, parentExecutor, call, call.toInput(), new Hashtable<String, Object>(), sink);
    }

    /**
     * Runs a script with the inputs of the context as the _input item and the method of its
     * call; every row the script pushes is completed as a row of the context.
     */
    public void run(final OperationContext context, ScriptDefinition script) throws ConnectorException2 {
        String method = null;
        Hashtable<String, Object> objects = new Hashtable<String, Object>();
        if (context instanceof CrmExecutor) {
            CrmExecutor executor = (CrmExecutor) context;
            method = executor.getCall() == null ? null : executor.getCall().getMethod();
            objects.putAll(executor.getAttributes());
        }
        ResponseCollector output = new ResponseCollector() {
            @Override
            public void collect(ConnectionProperties2 row) throws ConnectorException2 {
                context.getOutputParams().copyFrom(row);
                context.completeRequest();
            }
        };
        ScriptStack stack = new ScriptStack(this, method, output);
        for (Enumeration<String> names = objects.keys(); names.hasMoreElements();) {
            String name = names.nextElement();
            stack.setAttribute(name, objects.get(name));
        }
        stack.setItem("_input", context.getInputParams());
        stack.setItem("global", new ConnectionProperties2());
        Object connection = objects.get("connection");
        if (connection instanceof CoreConnection) {
            stack.setItem("_connection", ((CoreConnection) connection).getProperties());
        }
        ExecutionContext2 execution = new ExecutionContext2(new ResultNode(script.getName()));
        execution.source.name = script.getName();
        execution.variables = stack;
        script.getHandler().execute(execution);
    }

    /**
     * Runs the named operation; each row it completes goes to the collector.
     */
    public void callOperation(String operationName, ConnectionProperties2 inputs, Hashtable<String, Object> objects,
            ResponseCollector rows) throws ConnectorException2 {
        Class type = ClassRegistry.getInstance().findClass(toClassKey(operationName));
        if (type == null) {
            throw new ConnectorException2("rsb:call", "The operation '" + operationName + "' does not exist.");
        }
        runOperation(newOperation(type, operationName), inputs, objects, rows, null);
    }

    /**
     * Runs an operation with a new context under the parent; each row goes to the collector.
     */
    public void runOperation(Executable operation, ConnectionProperties2 inputs, Hashtable<String, Object> objects,
            ResponseCollector rows, CrmExecutor parent) throws ConnectorException2 {
        try {
            execute(operation, new CrmExecutor(this, parent, null, inputs, objects, rows));
        } catch (OAuthSessionExpiredException e) {
            throw e;
        } catch (SessionExpiredException e) {
            // the persisted session was refused: sign in again and send the request once more
            Object connection = objects.get("connection");
            if (connection == null && parent != null) {
                connection = parent.getAttribute("connection");
            }
            if (!(connection instanceof CoreConnection)) {
                throw e;
            }
            ((CoreConnection) connection).setSetting("_persist_sessionsecuritydata", "");
            ((CoreConnection) connection).setSetting("_persist_sessionexpiredtime", "");
            Executable again = newOperation(operation.getClass(), operation.getClass().getName());
            execute(again, new CrmExecutor(this, parent, null, inputs, objects, rows));
        }
    }

    private static void execute(Executable operation, CrmExecutor context) throws ConnectorException2 {
        operation.execute(context);
        context.finish();
    }

    private static Executable newOperation(Class type, String operationName) throws ConnectorException2 {
        try {
            Object instance = type.getDeclaredConstructor().newInstance();
            if (!(instance instanceof Executable)) {
                throw new ConnectorException2("rsb:call", "The class of the operation '" + operationName + "' is not an operation.");
            }
            return (Executable) instance;
        } catch (ReflectiveOperationException e) {
            throw new ConnectorException2("rsb:call", "The operation '" + operationName + "' could not be created: " + e.getMessage(), e);
        }
    }

    /**
     * dynamicscrmadoExecuteSelect gives DYNAMICSCRMADOOPS.EXECUTESELECT: the lower-case module name,
     * "OPS.", then the operation from its first capital letter on.
     */
    public static String toClassKey(String operationName) {
        String name = operationName.trim();
        int split = 0;
        while (split < name.length() && !Character.isUpperCase(name.charAt(split))) {
            split++;
        }
        if (split == 0 || split >= name.length()) {
            return name.toUpperCase();
        }
        return (name.substring(0, split) + "ops." + name.substring(split)).toUpperCase();
    }
}
