package ObroVo;

import java.io.ByteArrayOutputStream;

/**
 * A column definition of the MySQL protocol (Protocol::ColumnDefinition41), made from the
 * column properties that the metadata commands read (TableName, ColumnName, DataType,
 * ColumnSize, IsNullable, IsKey).
 */
final class ColumnDefinitions
{
  private static final int NOT_NULL_FLAG = 0x0001;
  private static final int PRI_KEY_FLAG = 0x0002;
  private static final int BLOB_FLAG = 0x0010;
  private static final int BINARY_FLAG = 0x0080;
  private static final int BINARY_CHARSET = 63;

  private final String schema;
  private final String table;
  private final String name;
  private final int sqlType;
  private final long length;
  private final int flags;

  private ColumnDefinitions(String schema, String table, String name, int sqlType, long length, int flags)
  {
    this.schema = schema;
    this.table = table;
    this.name = name;
    this.sqlType = sqlType;
    this.length = length;
    this.flags = flags;
  }

  /**
   * The definition of a column; a column without a size gets defaultWidth characters and no
   * length is above maxLength.
   */
  public static ColumnDefinitions create(ConnectionProperties2 column, int maxLength, int defaultWidth)
  {
    int sqlType = StringUtils.parseInt(column.getProperty("DataType"), java.sql.Types.VARCHAR);
    long size = StringUtils.parseInt(column.getProperty("ColumnSize"), 0);
    if (size <= 0)
    {
      size = defaultWidth;
    }
    boolean text = MySqlTypes.isText(sqlType);
    long length = Math.min(text ? size * CharacterSetsTable.MAX_LENGTH : size, maxLength);
    int flags = 0;
    if (!StringUtils.toBoolean(column.getProperty("IsNullable"), true))
    {
      flags |= NOT_NULL_FLAG;
    }
    if (StringUtils.toBoolean(column.getProperty("IsKey"), false))
    {
      flags |= PRI_KEY_FLAG;
    }
    if (MySqlTypes.getTypeCode(sqlType) == 0xFC)
    {
      flags |= BLOB_FLAG;
    }
    if (!text)
    {
      flags |= BINARY_FLAG;
    }
    return new ColumnDefinitions(column.getProperty("TableSchema"), column.getProperty("TableName"),
        column.getProperty("ColumnName"), sqlType, length, flags);
  }

  /** The definition of a result column of a database. */
  public static ColumnDefinitions of(String schema, ColumnMetadata column, int maxLength, int defaultWidth)
  {
    ConnectionProperties2 props = MetadataRowFactory.create();
    props.set("TableSchema", schema);
    props.set("TableName", column.getTableName());
    props.set("ColumnName", column.getColumnName());
    // SQL type, size and nullability as the engine's columns keep them (see ColumnMetaData).
    props.set("DataType", String.valueOf(column.getPrecision()));
    props.set("ColumnSize", String.valueOf(column.getDisplayWidth()));
    props.set("IsNullable", String.valueOf(column.isCaseSensitive()));
    props.set("IsKey", String.valueOf(column.isCurrency()));
    return create(props, maxLength, defaultWidth);
  }

  public String getName()
  {
    return name;
  }

  /** The packet payload; withDefault adds the (empty) default value that COM_FIELD_LIST sends. */
  public byte[] toBytes(boolean withDefault)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    CommandResult.writeString(out, "def");
    CommandResult.writeString(out, schema == null ? "" : schema);
    CommandResult.writeString(out, table == null ? "" : table);
    CommandResult.writeString(out, table == null ? "" : table);
    CommandResult.writeString(out, name);
    CommandResult.writeString(out, name);
    CommandResult.writeLength(out, 0x0C);
    CommandResult.writeInt(out, MySqlTypes.isText(sqlType) ? CollationsTable.COLLATION_ID : BINARY_CHARSET, 2);
    CommandResult.writeInt(out, length, 4);
    out.write(MySqlTypes.getTypeCode(sqlType));
    CommandResult.writeInt(out, flags, 2);
    out.write(sqlType == java.sql.Types.DECIMAL || sqlType == java.sql.Types.NUMERIC ? 0x1F : 0);
    CommandResult.writeInt(out, 0, 2);
    if (withDefault)
    {
      CommandResult.writeString(out, "");
    }
    return out.toByteArray();
  }
}
