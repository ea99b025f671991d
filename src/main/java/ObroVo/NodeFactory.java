package ObroVo;

/**
 * Makes the parts of a query plan for the table references of a query: the queries pushed for a
 * reference (plan), pivot queries and fragments, and tells what a reference needs: only its columns
 * (schema only) or processing by the driver.
 */
public interface NodeFactory {
    /**
     * The environment of the query the plan is made for.
     */
    QueryEnvironment getSession();

    QueryPlan plan(boolean leftSemi, TableName name, ClientConfig config) throws Exception;

    QueryExpressionNode buildPivotQuery(QueryExpressionNode source, TableName name, String[] columnNames) throws Exception;

    QueryFragment createFragment(QueryExpressionNode query) throws Exception;

    /**
     * Looks at how the query uses the reference before it is run.
     */
    void analyze(TableName name) throws Exception;

    /**
     * True when only the columns of the reference are needed, not its rows.
     */
    boolean isSchemaOnly(TableName name) throws Exception;

    /**
     * True when the driver has to process the rows of the reference itself.
     */
    boolean requiresLocalProcessing(TableName name) throws Exception;
}
