/*
 * Turns table column metadata into property rows and then into column definitions. buildColumnSet
 * calls fetchColumnInfo with the command's query name, table and value source. It filters the
 * resulting rows on "ColumnName" and builds each definition from the connection's maximum length
 * and a default column width. The default width comes from the connection settings.
 */
package ObroVo;

import java.util.Vector;

final class ColumnMetaDataReader extends MetaDataCommand
{
  private ConnectionContext context;

  public ColumnMetaDataReader(ConnectionContext context)
  {
    this.context = context;
  }

  public ColumnListResult buildColumnSet()
    throws Exception
  {
    // Reads the inherited queryName, tableName and valueSource fields, so the command must be
    // populated before this call.
    Vector matchColumns = fetchColumnInfo(this.queryName, this.tableName, this.valueSource);
    ConnectionProperties2[] properties = new ConnectionProperties2[matchColumns.size()];

    for (int i = 0; i < matchColumns.size(); i++) {
      properties[i] = ((ConnectionProperties2)matchColumns.get(i));
    }
    int maxSize = this.context.getMaxLength();
    int defaultWidth = getDefaultColumnSize();
    Vector vec = new Vector();
    // The array copy above exists only because PropertyFilter takes an array; the filtered rows
    // come back in vec.
    PropertyFilter.filter(properties, "ColumnName", null, vec);

    ColumnDefinitions[] cols = new ColumnDefinitions[vec.size()];
    for (int i = 0; i < vec.size(); i++) {
      cols[i] = ColumnDefinitions.create((ConnectionProperties2)vec.elementAt(i), maxSize, defaultWidth);
    }
    return new ColumnListResult(cols);
  }

  public static Vector fetchColumnInfo(String queryName, String table, ValueHolder holder)
    throws Exception
  {
    // The first two lookup arguments are passed as null, so only the table argument narrows the
    // lookup.
    ColumnMetadata[] cols = holder.getTables(null, null, table);
    Vector vec = new Vector();

    for (int i = 0; i < cols.length; i++) {
      ConnectionProperties2 props = MetadataRowFactory.create();
      // Each row carries the same facts under two key sets: the mixed-case keys, and the
      // upper-case keys shaped like a column listing (FIELD, TYPE, NULL, KEY and so on).
      props.set("TableName", cols[i].getTableName());
      props.set("ColumnName", cols[i].getColumnName());
      props.set("IsNullable", cols[i].isCaseSensitive() + "");
      props.set("DataType", cols[i].getPrecision() + "");
      props.set("ColumnSize", cols[i].getDisplayWidth() + "");
      props.set("IsKey", cols[i].isCurrency() + "");
      props.set("MySqlDataType", MySqlTypes.getTypeName(cols[i].getPrecision(), cols[i].getDisplayWidth(), Boolean.valueOf(true)));

      props.set("FIELD", cols[i].getColumnName());
      props.set("TYPE", MySqlTypes.getTypeName(cols[i].getPrecision(), cols[i].getDisplayWidth(), Boolean.valueOf(true)));
      props.set("NULL", cols[i].isCaseSensitive() ? "YES" : "NO");
      props.set("KEY", cols[i].isCurrency() ? "PRI" : "NO");
      props.set("DEFAULT", "NULL");
      // EXTRA is empty only when isNullable and isReadOnly are both false; if either is true it
      // becomes "auto_increment".
      props.set("EXTRA", !cols[i].isNullable() && !cols[i].isReadOnly() ? "" : "auto_increment");
      props.set("PRIVILEGES", "select,insert,update,references");
      props.set("COMMENT", "");
      props.set("COLUMNSIZE", cols[i].getDisplayWidth() + "");
      vec.add(props);
    }
    return vec;
  }

  /**
   * Returns the width parsed from the COLUMN_SIZE setting, or from DEFAULT_COLUMN_SIZE when that
   * is empty. It falls back to 8 when SizeFormat cannot parse the chosen value.
   */
  private int getDefaultColumnSize() {
    String appValue = this.context.getSettings().values.get(SettingKeys.COLUMN_SIZE);

    if (StringUtils.isEmpty(appValue)) {
      appValue = this.context.getSettings().values.get(SettingKeys.DEFAULT_COLUMN_SIZE);
    }

    SizeFormat sizeFormat = SizeFormat.parse(appValue);
    if (sizeFormat != null) {
      return sizeFormat.getSize();
    }
    return 8;
  }
}
