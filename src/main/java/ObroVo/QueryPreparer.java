package ObroVo;

/**
 * Checks that a query can be sent to the CRM service by ExecuteSelect: FetchXML given as it is,
 * or one SELECT of a table (a UNION, INTERSECT or EXCEPT is combined by the engine, not here).
 */
public class QueryPreparer {
    public void prepare(QueryExpression query) throws Exception {
        if (query == null || query.getStatement() == null) {
            throw new ConnectorException2("CoreException", "No query was given to select from.");
        }
        if (query.getStatement() instanceof UnparsedStatementNode) {
            return;
        }
        if (!(query.getSelect() instanceof QueryExpression2)) {
            throw new ConnectorException2("CoreException", "Only a single SELECT can be sent to the service: "
                    + StringUtils.defaultIfNull(query.getText(), query.getStatement().toString()));
        }
        if (StringUtils.isNullOrEmpty(query.getSelect().getTableName())) {
            throw new ConnectorException2("CoreException", "The query does not name a table to select from.");
        }
    }
}
