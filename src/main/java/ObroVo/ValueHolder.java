/*
 * A database as the remoting server serves it under a schema name: its tables, views, columns,
 * keys and procedures, statements and transactions. ConnectionAdapter implements it over a
 * CoreConnection.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

abstract class ValueHolder {
    protected final String name;
    protected final String value;

    protected ValueHolder(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public abstract void commit() throws Exception;

    public abstract void rollback() throws Exception;

    /** The tables. */
    public abstract TableInfo[] getStatistics(String catalogName, String schemaName, String tableName) throws Exception;

    /** The views. */
    public abstract TableInfo[] getStatisticsForTable(String catalogName, String schemaName, String tableName) throws Exception;

    /** The columns of the matching tables. */
    public abstract ColumnMetadata[] getTables(String catalogName, String schemaName, String tableName) throws Exception;

    public abstract ProcedureColumnInfo[] getProcedures(String catalogName, String schemaName, String tableName) throws Exception;

    public abstract ColumnPrivilege[] getColumnPrivileges(String catalog, String table) throws Exception;

    public abstract StatementHandle prepareStatement(QueryExpression query) throws Exception;

    public abstract ColumnAlterSpec executeStatement(StatementHandle stmt, EmptyList params) throws Exception;

    public abstract ColumnAlterSpec executeWithFlags(QueryExpression query, EmptyList params, int flags) throws Exception;

    public abstract int executeUpdate(QueryExpression query, EmptyList params) throws Exception;

    public abstract ColumnAlterSpec executeQuery(String query, EmptyList params) throws Exception;

    public abstract QueryExpression rewriteStatement(QueryExpression query, EmptyList params) throws Exception;

    /** The primary key of a table: its key columns, numbered from 1 in column order. */
    public ColumnInfo3[] getPrimaryKeys(String catalogName, String schemaName, String tableName) throws Exception {
        List<ColumnInfo3> keys = new ArrayList<ColumnInfo3>();
        ColumnMetadata[] columns = getTables(catalogName, schemaName, tableName);
        if (columns != null) {
            for (ColumnMetadata column : columns) {
                if (column.isCurrency()) {
                    keys.add(new ColumnInfo3(keys.size() + 1, "PRIMARY", column.getCatalogName(), column.getSchemaName(),
                            column.getTableName(), column.getColumnName(), null));
                }
            }
        }
        return keys.toArray(new ColumnInfo3[keys.size()]);
    }

    /** The foreign keys of a table; a schema that declares none has none to give. */
    public IndexColumn[] getForeignKeys(String catalogName, String schemaName, String tableName, int direction) throws Exception {
        return ColumnTypeMapper.EMPTY_INDEX_COLUMNS;
    }
}
