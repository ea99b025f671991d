/*
 * Reports each handled query to a collector as one ExecuteResult marked final, and does nothing
 * when no collector was supplied.
 */
package ObroVo;

public class ForwardingHandler implements ItemHandler {
    private ResponseCollector handler = null;

    public ForwardingHandler(ResponseCollector adaptingCollector) {
        handler = adaptingCollector;
    }

    @Override
    public void handle(ExecutionContext2 context, FetchQuery query) throws ConnectorException2 {
        if (handler != null) {
            ExecuteResult result = new ExecuteResult(query);
            result.setFinal(true);
            handler.collect(result);
        }
    }
}
