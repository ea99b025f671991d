/*
 * Wraps a binlog result set and presents it as a change-tracking table: the source's columns minus
 * its last one, followed by generated _cdatasync_ columns whose set depends on the versionOnly and
 * activeCdc flags. Row movement, row count, listener and close go straight to the source.
 * getColumns builds the output metadata once and fills the index fields and columnMap. getValueAt
 * then uses them to route each output column either to a source column or to a computed value, so
 * getColumns must run before getValue or getValueAt.
 */
package ObroVo;

import java.sql.Types;

class CdcSyncTable implements ColumnAlterSpec
{
  private ColumnInfo5[] columns;
  private BinlogResultSet source;
  private boolean activeCdc;
  private boolean versionOnly;
  /**
   * Maps each output column index to the source column it reads; copied columns map to the same
   * index, and the version column maps to the source column named log_pos.
   */
  private int[] columnMap;
  /**
   * Output positions of the generated columns, set by getColumns; -1 means the column is absent
   * from the chosen layout, for example activeIndex and endIndex in the versionOnly layout.
   */
  int activeIndex;
  int startIndex;
  int endIndex;
  int operationIndex;
  int versionIndex;

  public CdcSyncTable(BinlogResultSet sourceQuery,boolean activeCdc,boolean versionOnly)
  {
    source = sourceQuery;
    activeIndex = -1;
    startIndex = -1;
    endIndex = -1;
    operationIndex = -1;
    versionIndex = -1;
    this.activeCdc = activeCdc;
    this.versionOnly = versionOnly;
  }

  @Override
  public boolean isScrollable() throws Exception
  {
    return source.isScrollable();
  }

  @Override
  public boolean next() throws Exception
  {
    return source.next();
  }

  @Override
  public boolean move(int index) throws Exception
  {
    return source.move(index);
  }

  @Override
  public void close() throws Exception
  {
    source.close();
  }

  // Copies all source columns but the last one and appends the _cdatasync_* columns.
  @Override
  public ColumnMetadata[] getColumns() throws Exception
  {
    // Built once and cached in columns, so later calls return the same array. The added columns
    // take catalog, schema, table and alias from the first source column, so the source must
    // report at least one column. Each layout copies n-1 source columns and adds 3 or 5, so total
    // is n+2 or n+4.
    if (columns == null)
    {
      ColumnMetadata[] baseMetaData = source.getColumns();
      String catalog = baseMetaData[0].getCatalogName();
      String schema = baseMetaData[0].getSchemaName();
      String table = baseMetaData[0].getTableName();
      String tableAlias = baseMetaData[0].getAlias();

      int total;
      int cmLen;
      // versionOnly adds start, operation and version; activeCdc adds active, start, end,
      // operation and version; otherwise active, start and end are added. versionOnly wins when
      // both flags are set.
      if (this.versionOnly) {
        total = baseMetaData.length + 2;
        cmLen = baseMetaData.length + 2;
      } else if (this.activeCdc) {
        total = baseMetaData.length + 4;
        cmLen = baseMetaData.length + 4;
      } else {
        total = baseMetaData.length + 2;
        cmLen = baseMetaData.length + 2;
      }

      ColumnInfo5[] newMetaData = new ColumnInfo5[total];
      this.columnMap = new int[cmLen];
      int index = 0;

      if (this.versionOnly) {
        // Version takes the last slot; if no copied column is named log_pos, its columnMap entry
        // keeps the default 0 and reads the first source column.
        this.versionIndex = (total - 1);

        for (int i = 0; i < baseMetaData.length - 1; i++)
        {
          newMetaData[index] = 
            new ColumnInfo5(index, baseMetaData[i].getCatalogName(), baseMetaData[i].getSchemaName(), baseMetaData[i].getTableName(), 
            baseMetaData[i].getTableName(), baseMetaData[i].getColumnName(), 
            baseMetaData[i].getColumnName(), 
            baseMetaData[i].getPrecision(), baseMetaData[i].getScale(), baseMetaData[i].getDisplayWidth(), 
            baseMetaData[i].getMaxLength(), baseMetaData[i].getColumnType(), false, false, false, true, 
            false, false, false, baseMetaData[i].getFormat(), baseMetaData[i].getHint(), NameValueLists.namesOf(baseMetaData[i]));
          this.columnMap[i] = index;
          if (StringUtils.isEqual(newMetaData[index].getColumnName(), "log_pos")) {
            this.columnMap[this.versionIndex] = index;
          }
          index++;
        }
        this.startIndex = index;
        this.columnMap[this.startIndex] = index;
        this.operationIndex = (index + 1);
        this.columnMap[this.operationIndex] = (index + 1);

        newMetaData[this.startIndex] = 
          new ColumnInfo5(this.columnMap[this.startIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_start", "_cdatasync_start", Types.TIMESTAMP, 
          0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
        newMetaData[this.operationIndex] = 
          new ColumnInfo5(this.columnMap[this.operationIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_operation", "_cdatasync_operation", 
          Types.VARCHAR, 0, 100, 0, 0, 
          false, false, false, true, false, false, false, null, null, null);
        newMetaData[this.versionIndex] = 
          new ColumnInfo5(this.columnMap[this.versionIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_version", "_cdatasync_version", 
          Types.VARCHAR, 0, 100, 0, 0, 
          false, false, false, true, false, false, false, null, null, null);
        this.columns = newMetaData;
      }
      else if (this.activeCdc) {
        // Example: source columns a, b, log_pos, f (n=4) give total 8, with a, b and log_pos at
        // 0..2, active 3, start 4, end 5, operation 6, and version 7 with columnMap[7]=2.
        this.versionIndex = (total - 1);

        for (int i = 0; i < baseMetaData.length - 1; i++)
        {
          newMetaData[index] = 
            new ColumnInfo5(index, baseMetaData[i].getCatalogName(), baseMetaData[i].getSchemaName(), baseMetaData[i].getTableName(), 
            baseMetaData[i].getTableName(), baseMetaData[i].getColumnName(), 
            baseMetaData[i].getColumnName(), 
            baseMetaData[i].getPrecision(), baseMetaData[i].getScale(), baseMetaData[i].getDisplayWidth(), 
            baseMetaData[i].getMaxLength(), baseMetaData[i].getColumnType(), false, false, false, true, 
            false, false, false, baseMetaData[i].getFormat(), baseMetaData[i].getHint(), NameValueLists.namesOf(baseMetaData[i]));
          this.columnMap[i] = index;
          if (StringUtils.isEqual(newMetaData[index].getColumnName(), "log_pos")) {
            this.columnMap[this.versionIndex] = index;
          }
          index++;
        }
        // activeIndex equals n-1, the position of the source column that is not copied, so
        // getValueAt reads the active flag from that dropped last column.
        this.activeIndex = index;
        this.columnMap[this.activeIndex] = index;
        this.startIndex = (index + 1);
        this.columnMap[this.startIndex] = (index + 1);
        this.endIndex = (index + 2);
        this.columnMap[this.endIndex] = (index + 2);
        this.operationIndex = (index + 3);
        this.columnMap[this.operationIndex] = (index + 3);

        newMetaData[this.activeIndex] = 
          new ColumnInfo5(this.columnMap[this.activeIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_active", "_cdatasync_active", Types.BOOLEAN, 
          0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
        newMetaData[this.startIndex] = 
          new ColumnInfo5(this.columnMap[this.startIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_start", "_cdatasync_start", Types.TIMESTAMP, 
          0, 2, 0, 0, false, 
          false, false, true, false, false, false, null, null, null);
        newMetaData[this.endIndex] = 
          new ColumnInfo5(this.columnMap[this.endIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_end", "_cdatasync_end", Types.TIMESTAMP, 
          0, 2, 0, 0, false, 
          false, false, true, false, false, false, null, null, null);
        newMetaData[this.operationIndex] = 
          new ColumnInfo5(this.columnMap[this.operationIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_operation", "_cdatasync_operation", 
          Types.VARCHAR, 0, 100, 0, 0, 
          false, false, false, true, false, false, false, null, null, null);
        newMetaData[this.versionIndex] = 
          new ColumnInfo5(this.columnMap[this.versionIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_version", "_cdatasync_version", 
          Types.VARCHAR, 0, 100, 0, 0, 
          false, false, false, true, false, false, false, null, null, null);
        this.columns = newMetaData;
      }
      else
      {
        for (int i = 0; i < baseMetaData.length - 1; i++)
        {
          newMetaData[index] = 
            new ColumnInfo5(index, baseMetaData[i].getCatalogName(), baseMetaData[i].getSchemaName(), baseMetaData[i].getTableName(), 
            baseMetaData[i].getTableName(), baseMetaData[i].getColumnName(), 
            baseMetaData[i].getColumnName(), 
            baseMetaData[i].getPrecision(), baseMetaData[i].getScale(), baseMetaData[i].getDisplayWidth(), 
            baseMetaData[i].getMaxLength(), baseMetaData[i].getColumnType(), false, false, false, true, 
            false, false, false, baseMetaData[i].getFormat(), baseMetaData[i].getHint(), NameValueLists.namesOf(baseMetaData[i]));
          this.columnMap[i] = index;
          index++;
        }
        this.activeIndex = index;
        this.columnMap[this.activeIndex] = index;
        this.startIndex = (index + 1);
        this.columnMap[this.startIndex] = (index + 1);
        this.endIndex = (index + 2);
        this.columnMap[this.endIndex] = (index + 2);

        newMetaData[this.activeIndex] = 
          new ColumnInfo5(this.columnMap[this.activeIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_active", "_cdatasync_active", Types.BOOLEAN, 
          0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
        newMetaData[this.startIndex] = 
          new ColumnInfo5(this.columnMap[this.startIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_start", "_cdatasync_start", Types.TIMESTAMP, 
          0, 2, 0, 0, false, 
          false, false, true, false, false, false, null, null, null);
        newMetaData[this.endIndex] = 
          new ColumnInfo5(this.columnMap[this.endIndex], catalog, schema, table, 
          tableAlias, "_cdatasync_end", "_cdatasync_end", Types.TIMESTAMP, 
          0, 2, 0, 0, false, 
          false, false, true, false, false, false, null, null, null);
        this.columns = newMetaData;
      }
    }

    return this.columns;
  }

  @Override
  public Object getValue(int columnIndex) throws Exception
  {
    return getValueAt(columnIndex, this.columns[columnIndex].getPrecision());
  }

  @Override
  public Object getValueAt(int columnIndex, int targetSqlType) throws Exception
  {
    Object result = null;

    // Generated columns are matched before the map lookup: start comes from the source's
    // getTimestamp(), end is always null, and operation comes from getOperation(). Every other
    // column, version included, reads its mapped source column. The active branch expects the
    // source value to be a Boolean.
    if (columnIndex == this.activeIndex)
    {
      // The active flag is the inverse of the source value.
      result = !((Boolean)this.source.getValueAt(columnIndex, targetSqlType)).booleanValue();
    }
    else if (columnIndex == this.startIndex)
    {
      result = this.source.getTimestamp();
    }
    else if (columnIndex == this.endIndex)
    {
      result = null;
    }
    else if (columnIndex == this.operationIndex)
    {
      result = this.source.getOperation();
    }
    else {
      result = this.source.getValueAt(this.columnMap[columnIndex], targetSqlType);
    }

    return result;
  }

  @Override
  public int getColumnCount()
  {
    // Returns 0 until getColumns has built the metadata.
    int result = 0;
    if (this.columns != null)
    {
      result = this.columns.length;
    }

    return result;
  }

  @Override
  public int getRowCount() throws Exception
  {
    return this.source.getRowCount();
  }

  @Override
  public void setListener(Consumer listener)
  {
    this.source.setListener(listener);
  }
}
