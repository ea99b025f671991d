package ObroVo;

/**
 * Receives the events of running an operation: the start of an operation and each result it
 * produces.
 */
public interface TableEventHandler
{
	void beginOperation(ExecutionContext2 context) throws ConnectorException2;

	void addResult(ExecutionContext2 context, ResultNode result) throws ConnectorException2;
}
