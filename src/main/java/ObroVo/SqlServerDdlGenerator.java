/*
 * Generates DDL text for table renames, column definitions, primary keys and column renames. Each
 * identifier is quoted by doubling its embedded double quotes and passing the result to the shared
 * quoter. The format methods return null for statements they do not handle, and
 * formatExpressionList defers to the base class when no column is a key.
 */
package ObroVo;

import java.util.ArrayList;

public class SqlServerDdlGenerator extends ValueResolver
{
    private static FunctionRegistry quoter;
    
    static {
        SqlServerDdlGenerator.quoter = new FunctionRegistry("\"%s\"", "?", false, true, false, false, false);
    }
    
    @Override
    public String formatJoinQuery(final JoinQueryExpression dce) throws Exception {
        // Only a TableRequest wrapping a RenameTableStatement produces text, in the form RENAME
        // TABLE old TO new; without a source table the old name is left blank.
        if (dce instanceof TableRequest) {
            final QueryBase queryEntity = ((TableRequest)dce).getOperation();
            if (queryEntity instanceof RenameTableStatement) {
                final RenameTableStatement rts = (RenameTableStatement)queryEntity;
                final StringBuilder sb = new StringBuilder();
                sb.append("RENAME TABLE ");
                if (dce.getTable() != null) {
                    sb.append(this.buildTableName(dce.getTable()));
                }
                sb.append(" TO ");
                sb.append(this.buildTableName(rts.getQuery()));
                return sb.toString();
            }
        }
        return null;
    }
    
    @Override
    public String formatColumn(final Column column) throws Exception {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.quoteName(column.name));
        sb.append(" ").append(SqlTypeFormatter.formatType(column.sqlType, column.length, column.scale));
        // Key columns are always NOT NULL, so a key id with autoIncrement yields the quoted id,
        // then its SqlTypeFormatter type, then NOT NULL and IDENTITY. A default value is appended
        // as written, unquoted.
        if (!column.allowNull || column.isKey) {
            sb.append(" NOT NULL");
        }
        if (column.unique) {
            sb.append(" UNIQUE");
        }
        if (column.autoIncrement) {
            sb.append(" IDENTITY");
        }
        if (!StringUtils.isNullOrEmpty(column.defaultValue)) {
            sb.append(" DEFAULT ").append(column.defaultValue);
        }
        return sb.toString();
    }
    
    @Override
    public String formatExpressionList(final ExpressionList<Column> columns) throws Exception {
        final StringBuilder sb = new StringBuilder();
        // Key columns are listed in input order, so keys a and b give PRIMARY KEY(a, b) with each
        // name quoted.
        for (final Column c : columns) {
            if (c.isKey) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(this.quoteName(c.name));
            }
        }
        if (sb.length() > 0) {
            sb.insert(0, "PRIMARY KEY(");
            sb.append(")");
            return sb.toString();
        }
        return super.formatExpressionList(columns);
    }
    
    @Override
    public String formatAbstractBase(final AbstractBase altTableEntity) throws Exception {
        if (altTableEntity instanceof QueryBase) {
            final QueryBase queryEntity = (QueryBase)altTableEntity;
            // The object must be a RenameColumnAction when its context is RENAME_COLUMN, or the
            // cast throws ClassCastException.
            if (TableChangeType.RENAME_COLUMN == queryEntity.getContext()) {
                final StringBuilder sb = new StringBuilder();
                sb.append(" RENAME ");
                final RenameColumnAction rc = (RenameColumnAction)altTableEntity;
                sb.append(this.quoteName(rc.getOldColumn().getName()));
                sb.append(" TO ");
                sb.append(this.quoteName(rc.getNewColumn().getName()));
                return sb.toString();
            }
        }
        return null;
    }
    
    @Override
    public String escapeQuotes(final String entityName, String startQuoteChar, String endQuoteChar) {
        // A null or empty name, or an empty quote string, returns the name unchanged, and a null
        // quote falls back to a double quote for both ends. With double quotes, a"b becomes a""b.
        if (StringUtils.isNullOrEmpty(entityName)) {
            return entityName;
        }
        if ((startQuoteChar != null && 0 == startQuoteChar.length()) || (endQuoteChar != null && 0 == endQuoteChar.length())) {
            return entityName;
        }
        if (null == startQuoteChar || null == endQuoteChar) {
            endQuoteChar = (startQuoteChar = "\"");
        }
        final char startQuote = startQuoteChar.charAt(0);
        final char endQuote = endQuoteChar.charAt(0);
        final StringBuilder sb = new StringBuilder();
        // every end-quote character is doubled
        for (int i = 0; i < entityName.length(); ++i) {
            final char ch = entityName.charAt(i);
            if (ch == endQuote) {
                sb.append(ch);
            }
            sb.append(ch);
        }
        return sb.toString();
    }
    
    @Override
    public FunctionRegistry defaultFormat() {
        return SqlServerDdlGenerator.quoter;
    }
    
    private String buildTableName(final TableName name) {
        final ArrayList<String> names = (ArrayList<String>)new ArrayList();
        final String[] parts = name.getParts();
        // Non-null parts are quoted. The first three keep their order and any later part i is
        // inserted at position i - 3, so parts a, b, c, d become d, a, b, c before joining with
        // Token.PERIOD text.
        for (int i = 0; i < parts.length; ++i) {
            if (parts[i] != null) {
                final String ts = this.quoteName(parts[i]);
                if (i < 3) {
                    names.add(ts);
                }
                else {
                    names.add(i - 3, ts);
                }
            }
        }
        return StringUtils.join(Token.PERIOD.text, names);
    }
    
    private String quoteName(final String name) {
        // Escapes with double quotes before handing the name to quoter.quoteIdentifier.
        return SqlServerDdlGenerator.quoter.quoteIdentifier(this.escapeQuotes(name, "\"", "\""));
    }
}
