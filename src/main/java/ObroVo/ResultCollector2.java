/*
 * Gathers detached copies of results, and tracks the root result and the current operation as each
 * execution context begins.
 */
package ObroVo;

import java.util.Hashtable;
import java.util.Vector;

class ResultCollector2 implements TableEventHandler {

    private Vector results = new Vector();

    private StringBuffer textBuffer = new StringBuffer();

    private ParserState stateHolder = new ParserState();

    private Hashtable keyedContexts = new Hashtable();

    //the operation currently being processed
    private Operation currentOperation = null;

    /**
     * The root result of the execution context.
     */
    public ResultNode rootResult = null;

    @Override
    public void addResult(ExecutionContext2 context, ResultNode query) throws ConnectorException2 {
        //copy the item, to detach it from the owning context
        ResultNode column = ResultNode.copy(query, false);
        results.add(column);
    }

    @Override
    public void beginOperation(ExecutionContext2 context) throws ConnectorException2 {

        // Set only from the first context seen; later contexts do not replace it.
        if (rootResult == null) {
            rootResult = context.getRootResult();
        }

        // The top frame's operation wins. With no frames, the operation is looked up by the root's
        // "_opname" attribute, and a missing name keeps the previous operation.
        if (context.state.frames.size() > 0) {
            OperationFrame ctx = context.state.frames.peek();

            if (ctx != null) {

                currentOperation = ctx.getOperation();
            }
        } else {
            String opName = rootResult.getAttribute("_opname", false);
            if (opName != null) {
                currentOperation = context.state.operations.get(opName);

            }
        }
    }

}
