/*
 * The state of one run of an operation script: who runs (details.id) and what (source.name), the
 * event log and the log writer, the stack of script scopes, the operation frames and the known
 * operations, the root result item, and the services and resources the script can look up by
 * name.
 */
package ObroVo;

import java.util.Hashtable;
import java.util.Stack;

public class ExecutionContext2 {
    /** Receives the events of a run: log(source, type, message). */
    public interface EventLog {
        void log(String source, String type, String message);
    }

    public static class Details {
        public String id;
    }

    public static class Source {
        public String name;
    }

    public static class State {
        /** The frames of the operations that are running, innermost on top. */
        public final Stack<OperationFrame> frames = new Stack<OperationFrame>();
        /** The operations of the script by name. */
        public final Hashtable<String, Operation> operations = new Hashtable<String, Operation>();
    }

    public final Details details = new Details();
    public final Source source = new Source();
    public final State state = new State();
    public final Stack<String> scopeStack = new Stack<String>();
    public final Hashtable<String, Object> services = new Hashtable<String, Object>();
    public final Hashtable<String, ResourceHandle> resources = new Hashtable<String, ResourceHandle>();
    public EventLog events;
    /** The items, objects and output of the running script. */
    public ScriptStack variables;
    public LogWriter logWriter;
    private final ResultNode rootResult;

    public ExecutionContext2(ResultNode rootResult) {
        this.rootResult = rootResult;
    }

    public ResultNode getRootResult() {
        return this.rootResult;
    }

    /** The service registered under the name, or null. */
    public Object getService(String name) {
        return name == null ? null : this.services.get(name);
    }

    /** The resource registered under the qualified name, or null. */
    public ResourceHandle lookupResource(String qualifiedName) {
        return qualifiedName == null ? null : this.resources.get(qualifiedName);
    }
}
