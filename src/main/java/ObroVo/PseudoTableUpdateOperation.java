package ObroVo;

import java.util.List;

/**
 * Changes rows of a session table of the connection (input "table"). The rows whose key columns
 * have the values of the inputs (all input columns when the table has no key) take the values
 * of the other input columns. Gives one row: Success and AffectedRows.
 */
class PseudoTableUpdateOperation implements Executable {
    @Override
    public String getText() {
        return "";
    }

    @Override
    public void execute(OperationContext context) throws ConnectorException2 {
        CoreConnection connection = (CoreConnection) context.getRawAttribute("connection");
        ColumnIndex table = connection.getSessionStore().getTable(context.getStringParam("table"));
        ConnectionProperties2 inputs = context.getInputParams();
        ColumnMetadata[] columns = table.getColumns();
        boolean hasKey = PseudoTableDeleteOperation.hasKey(columns, inputs);
        int affected = 0;
        List<ConnectionProperties2> rows = table.getRows();
        for (ConnectionProperties2 row : rows) {
            if (PseudoTableDeleteOperation.matches(row, columns, inputs, hasKey)) {
                for (ColumnMetadata column : columns) {
                    String value = inputs.getProperty(column.getColumnName());
                    if (value != null && !(hasKey && column.isCurrency())) {
                        row.set(column.getColumnName(), value);
                    }
                }
                affected++;
            }
        }
        context.setStringParam("Success", "true");
        context.setStringParam("AffectedRows", String.valueOf(affected));
        context.completeRequest();
    }
}
