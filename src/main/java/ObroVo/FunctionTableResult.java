package ObroVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The table function VALUES(v1, v2, ...), which the driver answers itself: one column named value
 * with a row for each argument that is a literal or a bound parameter.
 */
public final class FunctionTableResult {
    public static final String NAME = "VALUES";

    private FunctionTableResult() {
    }

    public static boolean matches(TableName name) {
        return name != null && name.isFunction() && NAME.equalsIgnoreCase(name.getName());
    }

    public static ColumnAlterSpec create(ExpressionList<ValueExpression> arguments) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        int type = Types.VARCHAR;
        for (ValueExpression argument : arguments == null ? new ExpressionList<ValueExpression>() : arguments) {
            if (!(argument instanceof ParameterInfo)) {
                throw new Exception("The arguments of " + NAME + " must be literals or parameters.");
            }
            Object value = argument.getParameter().getValue();
            if (value != null && rows.isEmpty()) {
                type = argument.getParameter().getSqlType();
            }
            rows.add(new Object[] { value });
        }
        ColumnMetadata[] columns = { new ColumnInfo5(0, "", "", NAME, NAME, "value", "value", type, 0, 2000, 2000, type, true, true,
                false, false, false, false, true, null, null, null) };
        ExecutionResultSet result = new ExecutionResultSet(null);
        result.setRows(columns, rows);
        return result;
    }
}
