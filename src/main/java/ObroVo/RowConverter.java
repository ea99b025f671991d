/*
 * Fits statements and row values to one target database before they are written. rewrite walks
 * a statement and hands each part to a hook: the table references (rewriteColumnRef), the select
 * items and assignments (rewriteExpression), the other values (translateValue) and the column
 * definitions of a CREATE TABLE or an ALTER TABLE ADD (rewriteCollation, which by default replaces
 * the system data type by the target's own type). Adapters override the hooks for their functions
 * and types.
 * convertValue fits a row value before it is bound: as text when all values are written as
 * strings, and INF, -INF and NaN read as the floating values they name.
 */
package ObroVo;

import java.sql.Types;

public class RowConverter {
    /**
     * How values are compared by the target.
     */
    public static final class Options {
        /** True when the target compares text with its case. */
        public boolean caseSensitive = true;
    }

    protected final BaseJdbcDriver driver;
    protected final Options options = new Options();
    private final boolean valuesAsString;
    private final boolean parseInfinity;

    public RowConverter(BaseJdbcDriver driver, boolean valuesAsString, boolean parseInfinity) {
        this.driver = driver;
        this.valuesAsString = valuesAsString;
        this.parseInfinity = parseInfinity;
        if (driver != null) {
            this.options.caseSensitive = StringUtils.toBoolean(driver.getProperty("casesensitive"), true);
        }
    }

    /**
     * Rewrites the statement of the query in place.
     */
    public void rewrite(QueryExpression query) throws Exception {
        JoinQueryExpression statement = query.getStatement();
        if (statement != null) {
            rewriteStatement(statement);
        }
    }

    private void rewriteStatement(JoinQueryExpression statement) throws Exception {
        if (statement instanceof QueryExpressionNode) {
            QueryExpressionNode select = (QueryExpressionNode) statement;
            ExpressionList<TableName> tables = select.getTables();
            if (tables != null) {
                ExpressionList<TableName> rewritten = new ExpressionList<TableName>();
                for (TableName table : tables) {
                    rewritten.add(rewriteColumnRef(table));
                }
                select.setTables(rewritten);
            }
            select.setSelectList(rewriteColumns(select.getSelectList()));
            if (select.getGroupBy() != null) {
                select.setGroupBy(rewriteValues(select.getGroupBy()));
            }
            if (select.getOrderBy() != null) {
                for (OrderItem item : select.getOrderBy()) {
                    item.setExpression(translateValue(item.getExpression()));
                }
            }
            return;
        }
        if (statement.getTable() != null) {
            statement.setTable(rewriteColumnRef(statement.getTable()));
        }
        if (statement instanceof CreateRequest) {
            ExpressionList<Object> columns = new ExpressionList<Object>();
            for (Object item : statement.getColumns()) {
                columns.add(item instanceof Column ? rewriteCollation((Column) item) : item);
            }
            statement.setColumns(columns);
            return;
        }
        if (statement instanceof TableRequest && ((TableRequest) statement).getOperation() instanceof AddColumnOperation) {
            QueryBase add = ((TableRequest) statement).getOperation();
            ExpressionList<Column> columns = new ExpressionList<Column>();
            for (Column column : add.getItems()) {
                columns.add(rewriteCollation(column));
            }
            add.setItems(columns);
            return;
        }
        statement.setColumns(rewriteColumns(statement.getColumns()));
        if (statement instanceof DataModificationQuery) {
            for (ValueExpression[] row : ((DataModificationQuery) statement).getRows()) {
                for (int i = 0; i < row.length; i++) {
                    row[i] = translateValue(row[i]);
                }
            }
        }
    }

    private ExpressionList<ColumnExpression> rewriteColumns(ExpressionList<ColumnExpression> columns) throws Exception {
        if (columns == null) {
            return null;
        }
        ExpressionList<ColumnExpression> result = new ExpressionList<ColumnExpression>();
        for (ColumnExpression column : columns) {
            result.add(rewriteExpression(column));
        }
        return result;
    }

    private ExpressionList<ValueExpression> rewriteValues(ExpressionList<ValueExpression> values) throws Exception {
        ExpressionList<ValueExpression> result = new ExpressionList<ValueExpression>();
        for (ValueExpression value : values) {
            result.add(translateValue(value));
        }
        return result;
    }

    /**
     * A select item or assignment as the target writes it.
     */
    protected ColumnExpression rewriteExpression(ColumnExpression expression) throws Exception {
        return expression;
    }

    /**
     * A value as the target writes it.
     */
    protected ValueExpression translateValue(ValueExpression value) throws Exception {
        return value;
    }

    /**
     * A table reference as the target writes it.
     */
    protected TableName rewriteColumnRef(TableName table) throws Exception {
        return table;
    }

    /**
     * A copy of the column definition with the target's type for its system data type and sizes.
     */
    protected Column rewriteCollation(Column column) throws Exception {
        Column result = (Column) column.clone();
        if (this.driver == null || StringUtils.isNullOrEmpty(column.sqlType)) {
            return result;
        }
        int length = StringUtils.parseInt(column.length, -1);
        int precision = StringUtils.parseInt(column.precision, -1);
        int scale = StringUtils.parseInt(column.scale, -1);
        TypeInfo type = this.driver.getTypeInfo(column.sqlType, length, precision, scale);
        String[] spec = BaseJdbcDriver.formatTypeSpec(type, length, precision, scale);
        result.sqlType = spec[0];
        result.length = null;
        result.precision = null;
        result.scale = null;
        return result;
    }

    /**
     * The row value as it is bound for a column of the java.sql.Types code.
     */
    public Object convertValue(Object value, int sqlType) {
        if (value == null) {
            return null;
        }
        if (this.parseInfinity && value instanceof String
                && (sqlType == Types.FLOAT || sqlType == Types.DOUBLE || sqlType == Types.REAL)) {
            String text = ((String) value).trim();
            if ("INF".equalsIgnoreCase(text) || "Infinity".equalsIgnoreCase(text)) {
                return Double.POSITIVE_INFINITY;
            }
            if ("-INF".equalsIgnoreCase(text) || "-Infinity".equalsIgnoreCase(text)) {
                return Double.NEGATIVE_INFINITY;
            }
            if ("NaN".equalsIgnoreCase(text)) {
                return Double.NaN;
            }
        }
        if (this.valuesAsString && !(value instanceof byte[])) {
            return String.valueOf(value);
        }
        return value;
    }
}
