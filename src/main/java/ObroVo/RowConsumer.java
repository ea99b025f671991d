/*
 * Callback given an execution context and a table name; it may throw.
 */
package ObroVo;

public interface RowConsumer   {

    public void consume(ExecutionContext crm, TableName joinNode) throws Exception;

}
