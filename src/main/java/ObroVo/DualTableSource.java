/*
 * Answers statements that target DUAL from a one-row, in-memory result instead of the CRM service.
 * initialize binds the statement, resolves the table name, fills tableMap (only for a DUAL name)
 * and attaches an execution plan. createResultSet then builds the DUAL column metadata and a
 * one-row cursor over it, and returns a QueryExpander that evaluates the original query against
 * that row. The DUAL schema is loaded once per process into a static array guarded by cacheLock
 * and shared by every instance.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Statement layer that provides DUAL table support for Dynamics CRM.
 * When the statement targets the DUAL table, this layer answers it from
 * an in-memory table with a single row.
 */
public class DualTableSource extends CrmBaseStatement {

  /**
   * Cached DUAL table schema
   */
  private static ColumnMetadata[] dualCache;

  /**
   * Lock for dual cache access
   */
  protected static Object cacheLock = new Object();

  /**
   * Table named by the statement
   */
  protected TableName connection;

  @Override
  protected void initialize() throws Exception {
    super.initialize();
    bindStatement(statement);
    connection = resolveTableName();

    // tableMap stays empty unless the resolved name equals DUAL ignoring case; the map key is then
    // the lowercase name.
    tableMap = loadTables("", "", connection.getName(), null);

    // A plan is attached only when the statement names a table and has a query; otherwise nothing
    // is planned here.
    if (!StringUtils.isEmpty(connection.getName()) && statement.getSelect() != null) {
      setPlan(QueryPlan.create(statement, this));
    }
  }

  @Override
  protected ColumnAlterSpec createResult() throws Exception {
    QueryExpressionNode originalQuery = statement.getSelect();
    String schemaName = connection.hasQualifier() ? connection.getQualifier() : null;
    ColumnFilter dualTable = fetchDualTables(null, null, "dual");

    ColumnFilter result = new ColumnFilter();
    for (ColumnMetadata column : dualTable.toArray()) {
      // The third argument takes the statement's qualifier when it has one and the table name
      // otherwise; the column name fills both name positions.
      result.add(ColumnInfo5.fromMetadata(column.getOrdinal(), column.getTableName(), StringUtils.isEmpty(schemaName) ? column.getTableName() : schemaName, column.getColumnName(), column.getColumnName(), column));
    }

    Vector vector = new Vector();
    // A single null element gives the cursor exactly one row, so a select of plain expressions
    // yields one result row.
    vector.add(null);
    ColumnAlterSpec clonedMetadata = new CursorFactory(super.connection, null).setData(result.toArray(), vector).build();

    ConfiguredExpressionContext dualSource = new ConfiguredExpressionContext(super.connection, null, null);
    dualSource.setOption(ProviderOption.SourceResolvesFunctions, "Disable");

    QueryExpander expander = new QueryExpander(super.connection, originalQuery, clonedMetadata);
    expander.setResolver(new ColumnResolver(clonedMetadata.getColumns()));
    expander.setSource(dualSource);
    expander.setEnabled(false);
    expander.expand();
    return expander;
  }

  /**
   * Loads table definitions for DUAL table queries.
   *
   * @param databaseName catalog name
   * @param schemaName schema name
   * @param tableNameListOrPrefix table name list or prefix
   * @param forImportInto optional import list
   * @return hashtable mapping table names to column filters
   * @throws Exception if metadata loading fails
   */
  protected Hashtable<String, ColumnFilter> loadTables(String databaseName, String schemaName, String tableNameListOrPrefix, ArrayList<JoinDefinition> forImportInto) throws Exception {
    Hashtable<String, ColumnFilter> result = new Hashtable<String, ColumnFilter>();

    if (tableNameListOrPrefix.equalsIgnoreCase("DUAL")) {
      result.put(tableNameListOrPrefix.toLowerCase(), fetchDualTables(databaseName, schemaName, tableNameListOrPrefix.toLowerCase()));
    }
    return result;
  }

  /**
   * Gets the cached DUAL table schema, creating it if necessary.
   *
   * @param database catalog name
   * @param schema schema name
   * @param table table name (should be "dual" lowercase)
   * @return column filter with DUAL metadata
   * @throws ConnectorException2 if the metadata cannot be loaded
   */
  private ColumnFilter fetchDualTables(String database, String schema, String table) throws ConnectorException2 {
    // The first caller's database, schema and table arguments decide the cached schema; later
    // calls return it whatever they pass.
    synchronized (DualTableSource.cacheLock) {
      if (DualTableSource.dualCache == null) {
        DualTableSource.dualCache = ColumnTypeMapper.loadColumns(database, schema, table);
      }
    }
    return new ColumnFilter(DualTableSource.dualCache);
  }
}
