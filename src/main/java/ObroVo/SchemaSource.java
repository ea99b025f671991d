/*
 * Declares metadata lookups for tables, columns, views, parameters and foreign keys, each filtered
 * by catalog, schema and name, plus accessors for the current catalog and schema.
 */
package ObroVo;

public interface SchemaSource {
    ColumnMetadata[] getTables(String catalog, String schema, String name) throws Exception;

    TableInfo[] getColumns(String catalog, String schema, String name) throws Exception;

    TableInfo[] getViews(String catalog, String schema, String name) throws Exception;

    TableInfo[] getParameters(String catalog, String schema, String name) throws Exception;

    ProcedureColumnInfo[] getForeignKeys(String catalog, String schema, String name) throws Exception;

    String getCatalog();

    String getSchema();
}
