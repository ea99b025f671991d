package ObroVo;

import java.util.List;

/**
 * Removes rows of a session table of the connection (input "table"): those whose key columns
 * have the values of the inputs (all input columns when the table has no key). Gives one row:
 * Success and AffectedRows.
 */
class PseudoTableDeleteOperation implements Executable {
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
        boolean hasKey = hasKey(columns, inputs);
        List<ConnectionProperties2> rows = table.getRows();
        table.clearRows();
        int affected = 0;
        for (ConnectionProperties2 row : rows) {
            if (matches(row, columns, inputs, hasKey)) {
                affected++;
            } else {
                table.addRow(row);
            }
        }
        context.setStringParam("Success", "true");
        context.setStringParam("AffectedRows", String.valueOf(affected));
        context.completeRequest();
    }

    /** True when the inputs give a value for a key column of the table. */
    static boolean hasKey(ColumnMetadata[] columns, ConnectionProperties2 inputs) {
        for (ColumnMetadata column : columns) {
            if (column.isCurrency() && inputs.getProperty(column.getColumnName()) != null) {
                return true;
            }
        }
        return false;
    }

    /** True when the row has the input value of every key column (of every input column without keys). */
    static boolean matches(ConnectionProperties2 row, ColumnMetadata[] columns, ConnectionProperties2 inputs, boolean keyOnly) {
        for (ColumnMetadata column : columns) {
            String value = inputs.getProperty(column.getColumnName());
            if (value == null || (keyOnly && !column.isCurrency())) {
                continue;
            }
            if (!value.equals(row.getProperty(column.getColumnName()))) {
                return false;
            }
        }
        return true;
    }
}
