/*
 * Runs the GetDeleted step of a replicate query. It takes the lower data-version bound from the
 * WHERE clause and runs the connection's compiled operation for changes since that version.
 * collect keeps only the RemoveOrDeleted rows, and the code emits one result row per kept record
 * through the shared context. execute must call initialize first, because the other methods read
 * the query, properties, connection and context that it sets up.
 */
package ObroVo;

import java.util.Vector;

public class DeletedRecordsReplicator extends CrmCommandBase implements Executable, ResponseCollector {
    /**
     * collect appends to this during the operation run, and it is cleared before each run, so rows
     * from an earlier execute never reappear.
     */
    Vector deletedRecords = new Vector();

    public DeletedRecordsReplicator() {
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext operationContext) throws ConnectorException2 {
        super.initialize(operationContext);

        ensureSession();
        try {
            handleDeletedRequest(operationContext, messageBuilder);
        } catch (ConnectorException2 ce) {
            translateException(ce);
        }
    }

    private void handleDeletedRequest(OperationContext operationContext, CrmConnectionBase crmConnectionBase) throws ConnectorException2 {
        // Any other statement with no GetDeleted value produces no rows.
        if (query.getStatement() instanceof QueryExpressionNode || query.getGetDeleted() != null) {
            collectDeletedRecords(query.getStatement(), crmConnectionBase);
        }
    }

    private void collectDeletedRecords(JoinQueryExpression select, CrmConnectionBase crmConnectionBase) throws ConnectorException2 {
        // Stays empty when there is no WHERE clause or the comparison is not BIGGER, and then
        // becomes "1" below; e.g. DataVersion > '42' gives "42".
        String dataVersion = "";
        AbstractTask where = select.getWhere();
        if (where instanceof ComparisonCondition) {
            ComparisonCondition comparison = (ComparisonCondition) where;
            if (comparison.getOperator() == ComparisonOperator.BIGGER) {
                dataVersion = comparison.getRight().getParameter().getString((String) null);
            }
        } else if (where instanceof LogicalFilter) {
            dataVersion = findDataVersion(where);

        } else if (where != null) {
            if (sessionConfig != null)
                this.sessionConfig.logFormatted(1, LogCategory.DEFAULT.forSource(connection.getLogContext()), "Unable to execute GetDeleted, please check sql condition in the replicate query", new Object[]{null});
            return;
        }


        if (StringUtils.isNullOrEmpty(dataVersion)) {
            dataVersion = "1";
        }

        Object message = null;
        Executable getDeletedRecordsAction = crmConnectionBase.getCompileOperation();

        properties.set(AttributeNames.table, select.getTableName());
        properties.set(AttributeNames.dataVersion, dataVersion);
        properties.set(AttributeNames.COLUMN_SET, connection.getColumnFilter(null, null, select.getTableName()).getProperty("Id", "sourcecolumnname"));

        deletedRecords.clear();
        ((CrmExecutor)context).execute(getDeletedRecordsAction, this.properties, this);

        for (int i = 0; i < deletedRecords.size(); i++) {
            FetchQuery deletedRecord = (FetchQuery) deletedRecords.get(i);

            super.context.setStringParam("DataVersion", deletedRecord.getValue("DataVersion"));
            context.setStringParam("MoreRecords", deletedRecord.getValue("MoreRecords"));
            context.setStringParam("PagingCookie", deletedRecord.getValue("PagingCookie"));
            context.setStringParam("ChangeType", deletedRecord.getValue("ChangeType"));
            context.setStringParam("DELETEBY", "Id,DataVersion");

            context.setStringParam("Id", deletedRecord.getValue("Id"));

            // Extra columns arrive as numbered pairs key0/value0, key1/value1 and so on. The loop
            // stops at the first missing key, so with no key1 any key2 is never read.
            for (int j = 0; deletedRecord.getValue("key" + j) != null; j++) {
                String key = deletedRecord.getValue("key" + j);
                String value = deletedRecord.getValue("value" + j);
                super.context.setStringParam(key, value);
            }
            super.context.completeRequest();
        }

    }

    /**
     * Walks the tree depth first, left before right, and returns the right-hand value of the first
     * BIGGER comparison. For example, (A = 1) AND (DataVersion > '5') gives "5", and a tree with
     * no such comparison gives an empty string.
     */
    private String findDataVersion(Object node) throws ConnectorException2 {
        if (node instanceof ComparisonCondition) {
            ComparisonCondition comparison = (ComparisonCondition) node;
            if (comparison.getOperator() == ComparisonOperator.BIGGER) {
                return comparison.getRight().getParameter().getString((String) null);
            }
        } else if (node instanceof LogicalFilter) {
            String version = findDataVersion(((LogicalFilter) node).getLeft());
            if (StringUtils.isNullOrEmpty(version)) {
                version = findDataVersion(((LogicalFilter) node).getRight());
            }
            return version;
        }
        return "";
    }

    @Override
    public void collect(ConnectionProperties2 response) throws ConnectorException2 {
        FetchQuery responseData = null;

        responseData = ((ExecuteResult) response).getQuery();

        // Rows with any other ChangeType are dropped.
        if (responseData.getValue("ChangeType").equals("RemoveOrDeleted")) {
            deletedRecords.add(responseData);
        }

    }
}
