/*
 * Builds the rows of a tables metadata result. For each schema connection in the store, it lists
 * tables through getStatistics as BASE TABLE rows and views through getStatisticsForTable as VIEW
 * rows. Each row carries the schema and name plus fixed constant values for the remaining columns,
 * and all rows go into one ResultSetImpl with the given columns.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

final class TablesRowSource extends AbstractTableMetadataBuilder
{
  public TablesRowSource(final EntryStore state, final ColumnMetadata[] columns) throws Exception
  {
    super(state, columns);
  }
  
  @Override
  public ColumnAlterSpec build() throws Exception
  {
    final List rows = new ArrayList();
    final EntryStore schemas = this.getStore();
    for (final SchemaConnection schCon : schemas.entries)
    {
      TableInfo[] entityNames = new TableInfo[0];
      // A failure while listing tables is logged when a logger is set, and that schema then
      // contributes no base tables. The view listing below is not guarded, so a failure there ends
      // the whole build.
      try
      {
        entityNames = schCon.connection.getStatistics((String)null, (String)null, (String)null);
      }
      catch (final Exception ex)
      {
        if (this.logger != null)
        {
          this.logger.log(0, this.sourceName, StringUtils.getErrorMessage(ex));
        }
      }
      TableInfo[] tables;
      for (int tableCount = (tables = entityNames).length, j = 0; j < tableCount; ++j)
      {
        final TableInfo table = tables[j];
        rows.add(this.buildRow(schCon, "BASE TABLE", table));
      }
      final TableInfo[] attributeNames = schCon.connection.getStatisticsForTable((String)null, (String)null, (String)null);
      TableInfo[] views;
      for (int viewCount = (views = attributeNames).length, n = 0; n < viewCount; ++n)
      {
        final TableInfo view = views[n];
        rows.add(this.buildRow(schCon, "VIEW", view));
      }
    }
    // Rows keep store order, and within each schema the tables come before the views.
    return new ResultSetImpl(rows, this.columns);
  }
  
  private ConnectionProperties2 buildRow(final SchemaConnection schemaCon, final String type, final TableInfo info) throws ConnectorException2
  {
    // Only schema, name and type vary; sizes, engine, collation and version are fixed strings, and
    // the times, auto increment and checksum are null.
    final ConnectionProperties2 row = MetadataRowFactory.create();
    row.set("TABLE_CATALOG", "def");
    row.set("TABLE_SCHEMA", schemaCon.schemaName);
    row.set("TABLE_NAME", info.getName());
    row.set("TABLE_TYPE", type);
    row.set("ENGINE", "InnoDB");
    row.set("VERSION", "10");
    row.set("ROW_FORMAT", "Fixed");
    row.set("TABLE_ROWS", "0");
    row.set("AVG_ROW_LENGTH", "4096");
    row.set("DATA_LENGTH", "0");
    row.set("MAX_DATA_LENGTH", "16384");
    row.set("INDEX_LENGTH", "0");
    row.set("DATA_FREE", "0");
    row.set("AUTO_INCREMENT", (String)null);
    row.set("CREATE_TIME", (String)null);
    row.set("UPDATE_TIME", (String)null);
    row.set("CHECK_TIME", (String)null);
    row.set("TABLE_COLLATION", "utf8_general_ci");
    row.set("CHECKSUM", (String)null);
    row.set("CREATE_OPTIONS", "");
    row.set("TABLE_COMMENT", "");
    return row;
  }
}
