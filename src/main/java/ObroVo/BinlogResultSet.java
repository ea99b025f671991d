/*
 * Streams row changes for one table out of a downloaded binary log as a forward-only result set.
 * The constructor fixes the output columns: the requested table columns, then a log_pos column,
 * then a deleted flag when any source column is a delete flag. open only stores the server id,
 * file and start position. The first next call asks the connection to download that file, and
 * later calls walk its events, expanding each matching row event into rows and following rotate
 * events into the next file. getValueAt converts the current row's raw field to a requested SQL
 * type, while getTimestamp and getOperation describe the event behind the current row.
 */
package ObroVo;

import java.sql.Types;
import java.util.ArrayList;

public class BinlogResultSet implements ColumnAlterSpec
{
  /**
   * Lifecycle of next: INITIALIZED downloads and opens the file, READING scans events, GOTROW
   * steps through the current event's rows, and EOF makes every later call return false.
   */
  private static final int STATE_INITIALIZED = 1;
  private static final int STATE_READING = 2;
  private static final int STATE_GOTROW = 3;
  private static final int STATE_EOF = 4;
  private static final String POSITION_PREFIX = "mysql_cdc";
  private int state = STATE_INITIALIZED;
  private int serverId;
  private String binlogFile;
  private int binlogPos;
  /**
   * The dump call is told to write into this folder, and the parser then reads binlogFile from it;
   * close and rotation both delete that file from here.
   */
  private String downloadFolder = StringUtils.getTempFolder();
  private BinlogFileParser binlogReader;
  /**
   * Holds the rows of the current row event, or the after-images for updates; rowIndex points at
   * the row the getters read.
   */
  private ArrayList<Object[]> rowData;
  private int rowIndex;
  private BaseJdbcDriver connection;
  private TableName metadata;
  private ColumnInfo5[] columns;
  private boolean hasDeleteFlag = false;
  /**
   * Every row of one event shares this value, built from the reader's next position after that
   * event, so resuming from it starts at the following event.
   */
  private String position;
  private boolean deleted;
  private int rowCount;
  private ValueResolver valueFactory = new DefaultValueResolver();
  private ValueConverter converter = new ValueConverter();
  /**
   * Maps each requested column index to the index of the same-named source column, compared
   * case-insensitively, within a row array; a column with no match keeps 0.
   */
  private int[] columnMap;
  private Object timestamp;
  private String operation;
  
  /**
   * Builds the log_pos value, e.g. file binlog.01 and position 1200 give mysql_cdc,binlog.01,1200,
   * which splitPosition turns back into three parts.
   */
  public static String encodePosition(String binlogFile, String logPos)
  {
    return POSITION_PREFIX + "," + binlogFile + "," + logPos;
  }
  
  public static String[] splitPosition(String position)
  {
    return position.split(",");
  }
  
  /**
   * columns must have at least one entry because its first element supplies catalog, schema and
   * table for the extra columns. Each output column's type slot gets getPrecision, the same value
   * getValue later passes as target type. Example: ordinals 1, 2 and 5 with a delete flag give
   * five output columns, with log_pos at ordinal 6 and _cdatasync_deleted at 7.
   */
  public BinlogResultSet(BaseJdbcDriver connection, TableName metadata, ColumnMetadata[] columns, ColumnMetadata[] sourceColumns)
  {
    // A single delete-flag source column is enough both to add the deleted column and to keep
    // delete events.
    for (ColumnMetadata column : sourceColumns) {
      if (column.isDeleteFlag())
      {
        hasDeleteFlag = true;
        break;
      }
    }
    ColumnInfo5[] outcols = new ColumnInfo5[hasDeleteFlag ? columns.length + 2 : columns.length + 1];
    int lastOrdinal = columns[0].getOrdinal();
    columnMap = new int[columns.length];
    for (int i = 0; i < columns.length; i++)
    {
      int newType = columns[i].getPrecision();
      int dispSize = columns[i].getDisplayWidth();
      
      outcols[i] = new ColumnInfo5(columns[i].getOrdinal(), columns[i].getCatalogName(), columns[i].getSchemaName(), columns[i].getTableName(), columns[i].getTableName(), columns[i].getColumnName(), columns[i].getColumnName(), newType, columns[i].getScale(), dispSize, columns[i].getMaxLength(), columns[i].getColumnType(), false, false, false, true, false, false, false, columns[i].getFormat(), columns[i].getHint(), NameValueLists.namesOf(columns[i]));
      
      lastOrdinal = columns[i].getOrdinal() > lastOrdinal ? columns[i].getOrdinal() : lastOrdinal;
      for (int j = 0; j < sourceColumns.length; j++) {
        if (StringUtils.equalsIgnoreCase(sourceColumns[j].getColumnName(), columns[i].getColumnName()))
        {
          columnMap[i] = j;
          break;
        }
      }
    }
    outcols[columns.length] = new ColumnInfo5(lastOrdinal + 1, columns[0].getCatalogName(), columns[0].getSchemaName(), columns[0].getTableName(), columns[0].getTableName(), "log_pos", "log_pos", Types.VARCHAR, 0, 10, 0, 0, false, false, false, true, false, false, false, "", null, null);
    if (hasDeleteFlag) {
      outcols[(columns.length + 1)] = new ColumnInfo5(lastOrdinal + 2, columns[0].getCatalogName(), columns[0].getSchemaName(), columns[0].getTableName(), columns[0].getTableName(), "_cdatasync_deleted", "_cdatasync_deleted", Types.BOOLEAN, 0, 5, 0, 0, false, false, false, true, false, false, false, "", null, null);
    }
    this.columns = outcols;
    this.connection = connection;
    this.metadata = metadata;
  }
  
  /**
   * Nothing is downloaded here; the first next call uses these values, so open must come before
   * it.
   */
  public void open(int serverId, String binlogFile, int binlogPos)
    throws Exception
  {
    this.serverId = serverId;
    this.binlogFile = binlogFile;
    this.binlogPos = binlogPos;
  }
  
  @Override
  public boolean isScrollable()
    throws Exception
  {
    return false;
  }
  
  @Override
  public boolean next()
    throws Exception
  {
    // Entered on the first call and again after a rotate event resets the state.
    if (state == STATE_INITIALIZED)
    {
      // read from the start of the file unless a later position was given
      boolean resume = binlogPos > 4;
      QueryExpression query = new QueryExpression("SYS_COM_BINLOG_DUMP", null, StatementType.SP);
      ProtocolRequest output = new ProtocolRequest(query, 1);
      EmptyList compressedParams = new EmptyList();
      compressedParams.add(new ValueFormatter2("server_id", Types.INTEGER, Integer.valueOf(serverId)));
      compressedParams.add(new ValueFormatter2("binlog_filename", Types.VARCHAR, binlogFile));
      compressedParams.add(new ValueFormatter2("binlog_pos", Types.INTEGER, Integer.valueOf(binlogPos)));
      compressedParams.add(new ValueFormatter2("download_folder", Types.VARCHAR, downloadFolder));
      
      // The dump call's result set is closed at once; what next relies on is the file it leaves in
      // downloadFolder.
      ColumnAlterSpec rs = null;
      try
      {
        rs = connection.execute(output, compressedParams, 0);
      }
      catch (Exception e)
      {
        throw new ConnectorException2("[MySQLCDCResultSet]", StringUtils.format("Failed to call SYS_COM_BINLOG_DUMP, error: {0}. Parameters: server_id={1}, binlog_filename={2}, binlog_pos={3}, download_folder={4}.", new String[] {StringUtils.getMessage(e), "" + serverId, binlogFile, "" + binlogPos, downloadFolder }), e);
      }
      finally
      {
        if (rs != null) {
          rs.close();
        }
      }
      binlogReader = new BinlogFileParser();
      // Example: after a rotate binlogPos is 4, so resume is false and the parser gets -1; a saved
      // position of 1200 makes it start at 1200.
      binlogReader.open(StringUtils.combinePath(downloadFolder, binlogFile), resume ? binlogPos : -1);
      // Row bodies are parsed only on demand: matching events call parseRows, and events for other
      // tables call skipRemaining.
      binlogReader.setSkipRows(true);
      
      state = STATE_READING;
    }
    if (state == STATE_READING)
    {
      BinlogEvent event;
      while ((event = binlogReader.nextEvent()) != null)
      {
        if ((event instanceof RowsEvent))
        {
          TableMapEvent tablemap = binlogReader.getTableMap(((RowsEvent)event).tableId);
          // Only events whose table map names this table and schema, compared case-sensitively,
          // yield rows.
          if ((tablemap.tableName.equals(metadata.getName())) && (tablemap.databaseName.equals(metadata.getSchema())))
          {
            binlogReader.parseRows();
            
            RowsEvent rev = (RowsEvent)event;
            // Each group of three codes maps to one operation letter. The timestamp turns the
            // event time from seconds into milliseconds, e.g. 10 becomes 10000.
            switch (rev.eventType)
            {
            case 20: 
            case 23: 
            case 30: 
              deleted = false;
              rowData = rev.rows;
              
              timestamp = DateValue.parse(rev.eventTime * 1000L + "", "UNIXMILIS");
              operation = "I";
              break;
            case 21: 
            case 24: 
            case 31: 
              deleted = false;
              rowData = rev.rowsAfter;
              
              timestamp = DateValue.parse(rev.eventTime * 1000L + "", "UNIXMILIS");
              operation = "U";
              break;
            case 22: 
            case 25: 
            case 32: 
              // Without a deleted column, delete events are dropped; this continue resumes the
              // event loop, not the switch.
              if (!hasDeleteFlag) {
                continue;
              }
              deleted = true;
              rowData = rev.rows;
              
              timestamp = DateValue.parse(rev.eventTime * 1000L + "", "UNIXMILIS");
              operation = "D";
              break;
            default: 
              throw new ConnectorException2("[MySQLCDCResultSet]", "The type of ROW_EVENT is unknown.");
            }
            // An event with no rows produces nothing, and the loop reads on.
            if ((rowData != null) && (rowData.size() != 0))
            {
              position = encodePosition(binlogFile, StringUtils.valueOf(binlogReader.getNextPosition()));
              
              rowIndex = 0;
              rowCount += 1;
              state = STATE_GOTROW;
              return true;
            }
            continue;
          }
          binlogReader.skipRemaining();
          continue;
        }
        if ((event instanceof RotateEvent))
        {
          // The finished file is closed and deleted before the next one is requested. The state
          // returns to INITIALIZED with position 4, so the recursive call downloads the new file
          // and reads it from its start.
          binlogReader.close();
          StringUtils.deleteFile(StringUtils.combinePath(downloadFolder, binlogFile));
          
          RotateEvent re = (RotateEvent)event;
          binlogFile = re.nextBinlogFile;
          binlogPos = 4;
          state = STATE_INITIALIZED;
          connection.log("This is a ROTATE_EVENT, will download the next binlog file: " + re.nextBinlogFile, 1);
          
          return next();
        }
      }
      // Reaching the end of the current file without a rotate event ends the stream.
      state = STATE_EOF;
      connection.log("All events have been read", 1);
    }
    if (state == STATE_GOTROW)
    {
      // On the event's last row, the state goes back to READING so the recursive call fetches the
      // next matching event; otherwise the index advances within the batch. rowCount grows by one
      // for each row returned.
      if (rowIndex == rowData.size() - 1)
      {
        state = STATE_READING;
        return next();
      }
      rowIndex += 1;
      rowCount += 1;
      return true;
    }
    // Reached once the state is EOF; this logs the total number of rows returned.
    connection.log("Rows matched: [" + rowCount + "], binlog: " + binlogFile, 1);
    
    return false;
  }
  
  @Override
  public boolean move(int pos)
    throws Exception
  {
    return false;
  }
  
  @Override
  public void close()
    throws Exception
  {
    // The downloaded file is deleted only if the parser was ever created, that is, only if next
    // has run at least once.
    if (binlogReader != null)
    {
      binlogReader.close();
      StringUtils.deleteFile(StringUtils.combinePath(downloadFolder, binlogFile));
    }
  }
  
  @Override
  public ColumnMetadata[] getColumns()
    throws Exception
  {
    return columns;
  }
  
  @Override
  public Object getValue(int column)
    throws Exception
  {
    // The output column's getPrecision value is the target type, matching what the constructor
    // stored in that slot.
    return getValueAt(column, columns[column].getPrecision());
  }
  
  @Override
  public Object getValueAt(int column, int targetType)
    throws Exception
  {
    // The trailing extra columns come from event state, not from the row. With a deleted column,
    // the last index returns the flag and the one before it returns the position; otherwise the
    // last index is the position.
    if (hasDeleteFlag)
    {
      if (column == columns.length - 1) {
        return Boolean.valueOf(deleted);
      }
      if (column == columns.length - 2) {
        return position;
      }
    }
    else if (column == columns.length - 1)
    {
      return position;
    }
    // An index at or beyond the current row's length yields null before columnMap is consulted.
    if (column >= rowData.get(rowIndex).length) {
      return null;
    }
    int pos = columnMap[column];
    Object val = rowData.get(rowIndex)[pos];
    if (val == null) {
      return null;
    }
    switch (targetType)
    {
    case Types.TINYINT: 
      return converter.toByte(val, (byte)0);
    case Types.BIGINT: 
      long longValue = converter.toLong(val, 0L);
      return Long.valueOf(longValue);
    case Types.INTEGER: 
      return Integer.valueOf(converter.toInt(val, 0));
    case Types.SMALLINT: 
      int smallValue = converter.toInt(val, 0);
      return (short)smallValue;
    case Types.BOOLEAN: 
      // A byte array is judged by its first byte, and an empty array counts as false.
      if ((val instanceof byte[]))
      {
        byte[] bytes = (byte[])val;
        if (bytes.length > 0) {
          val = Byte.valueOf(bytes[0]);
        } else {
          val = Boolean.FALSE;
        }
      }
      return Boolean.valueOf(converter.toBoolean(val, false));
    case Types.DECIMAL: 
    case Types.NUMERIC: 
      return converter.toBigDecimal(val, null);
    case Types.FLOAT: 
      return converter.toFloat(val, 0.0F);
    case Types.DOUBLE: 
      return Double.valueOf(converter.toDouble(val, 0.0D));
    case Types.DATE: 
      if ((val instanceof DatetimeValue))
      {
        DatetimeValue dt = (DatetimeValue)val;
        
        DateValue date = new DateValue(dt.year, dt.month, dt.day);
        date.setKind(DateValue.KIND_DATE);
        return date;
      }
      // A bare Integer is taken as a year on month 1, day 1, e.g. 5 becomes year 5, month 1, day
      // 1.
      if ((val instanceof Integer))
      {
        DateValue dateValue = new DateValue(((Integer)val).intValue(), 1, 1);
        dateValue.setKind(DateValue.KIND_DATE);
        
        return dateValue;
      }
      return converter.toDate(val, null);
    case Types.TIME: 
      TimeValue tv = (TimeValue)val;
      return TimeValues.create(tv.hour, tv.minute, tv.second, tv.fraction);
    case Types.TIMESTAMP: 
      if ((val instanceof DatetimeValue))
      {
        DatetimeValue dt = (DatetimeValue)val;
        
        // The fraction is divided by 1000 in integer arithmetic before use, e.g. 123456 becomes
        // 123.
        DateValue dtv = new DateValue(dt.year, dt.month, dt.day, dt.hour, dt.minute, dt.second, (int)(dt.fraction / 1000));
        dtv.setTimeZone(dtv.getLocalTimeZone());
        
        return dtv;
      }
      if ((val instanceof TimestampValue))
      {
        TimestampValue tsv = (TimestampValue)val;
        // Each second adds 10,000,000 ticks and each millisecond adds 10,000 to a fixed base, e.g.
        // seconds 2 and millis 5 add 20,050,000.
        long ticks = 621355968000000000L + tsv.seconds * 1000L * 10000L + tsv.millis * 10000L;
        return new DateValue(ticks);
      }
      return converter.toDate(val, null);
    case Types.VARCHAR: 
    case Types.CHAR: 
      if ((val instanceof byte[])) {
        return StringUtils.fromBytes((byte[])val);
      }
      return converter.toText(val, null);
    case Types.LONGVARBINARY: 
    case Types.VARBINARY: 
    case Types.BINARY: 
    case Types.BLOB: 
      if ((val instanceof byte[])) {
        return val;
      }
      if ((val instanceof String)) {
        return StringUtils.toBytes((String)val);
      }
      return converter.toBytes(val, null);
    }
    // Target types not listed here return the raw parsed value unchanged.
    return val;
  }
  
  @Override
  public int getColumnCount()
  {
    return columns.length;
  }
  
  @Override
  public int getRowCount()
    throws Exception
  {
    return rowCount;
  }
  
  @Override
  public void setListener(Consumer listener) {}
  
  /**
   * Both getters reflect the last event that produced rows, so every row from one event shares the
   * same values.
   */
  public Object getTimestamp()
  {
    return timestamp;
  }
  
  public Object getOperation()
  {
    return operation;
  }
}
