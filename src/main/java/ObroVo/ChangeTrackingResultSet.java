/*
 * Wraps a buffered change-stream reader and presents it as a result set with extra sync columns.
 * next pulls rows from the reader. Rows from a ChangeLogParser source are returned at once with
 * that parser's timestamp. Rows of kinds 0, 1 and 2 from a ChangeEvent source are queued until a
 * kind 4 row supplies the transaction text, and the queue is then drained one row per call.
 * getColumns builds the output columns once: every source column but the last, then synthetic
 * columns chosen by the two flags. getValueAt answers the synthetic columns from the current row's
 * kind, text and trailing value, and maps every other index into the row's values before
 * converting by type code.
 */
package ObroVo;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.LinkedList;
import java.util.Queue;

class ChangeTrackingResultSet
  implements ColumnAlterSpec
{
  /**
   * Built lazily by getColumns and reused afterwards; getValue indexes it, so getColumns must run
   * before getValue.
   */
  private ColumnInfo5[] columns;
  private BufferedResultSet reader;
  private boolean withVersion;
  private boolean withSyncFlags;
  /**
   * Rows whose transaction has not yet been closed by a kind 4 row; next hands each out later with
   * the text read when that row arrived.
   */
  private Queue<ColumnValue> pendingRows = new LinkedList();
  /**
   * Row read by getValueAt; while it is null every column reads as null.
   */
  private ColumnValue currentRow;
  /**
   * For copied columns, the position in the current row's values to read; built in getColumns
   * alongside columns.
   */
  private int[] columnIndexMap;
  /**
   * Last timestamp taken from a ChangeLogParser or parsed from a commit line; stamped into the
   * text of every row next returns.
   */
  private String transactionId;
  /**
   * Output positions of the synthetic columns; -1 marks a column the current mode does not add, so
   * no valid index matches it.
   */
  int activeIndex;
  int startIndex;
  int endIndex;
  int operationIndex;
  int versionIndex;
  
  public ChangeTrackingResultSet(BufferedResultSet reader, boolean withVersion, boolean withSyncFlags)
  {
    this.reader = reader;
    this.activeIndex = -1;
    this.startIndex = -1;
    this.endIndex = -1;
    this.operationIndex = -1;
    this.versionIndex = -1;
    this.transactionId = null;
    this.withVersion = withVersion;
    this.withSyncFlags = withSyncFlags;
  }
  
  @Override
  public boolean isScrollable()
    throws Exception
  {
    return this.reader.isScrollable();
  }
  
  @Override
  public boolean next()
    throws Exception
  {
    // Queued rows come first because their transaction text is already known; no reader row is
    // read until the queue is empty.
    if ((this.pendingRows != null) && (!this.pendingRows.isEmpty()))
    {
      this.currentRow = this.pendingRows.poll();
      this.currentRow.text = this.transactionId;
      return true;
    }
    while (this.reader.next()) {
      // Change-log parser rows carry their own timestamp and are returned without buffering.
      if ((this.reader.rowSet instanceof ChangeLogParser))
      {
        this.currentRow = this.reader.currentRow;
        this.transactionId = ((ChangeLogParser)this.reader.rowSet).timestamp;
        this.currentRow.text = this.transactionId;
        return true;
      }
      if ((this.reader.rowSet instanceof ChangeEvent)) {
        // A kind 4 row closes the transaction: its text is read first, then the first queued row
        // is returned. If nothing is queued, only the text changes and the loop keeps reading.
        if (this.reader.currentRow.kind == 4)
        {
          this.transactionId = readTransactionId();
          if ((this.pendingRows != null) && (!this.pendingRows.isEmpty()))
          {
            this.currentRow = this.pendingRows.poll();
            this.currentRow.text = this.transactionId;
            return true;
          }
        }
        else if ((this.reader.currentRow.kind == 0) || 
          (this.reader.currentRow.kind == 1) || 
          (this.reader.currentRow.kind == 2))
        {
          // Kinds 0, 1 and 2 wait here. Rows of any other kind, and rows from other row-set types,
          // are skipped.
          this.pendingRows.offer(this.reader.currentRow);
        }
      }
    }
    // Reader exhausted. Rows still queued are not returned by this call, though a later call would
    // hand them out from the queue first.
    return false;
  }
  
  /**
   * Returns commit text only when the current row belongs to the transaction whose id is in the
   * reader's xid column. It copies that id into reader.cursorName, compares it with the value
   * stored just past the data columns, and on a match parses the data column. A mismatch or a
   * non-ChangeEvent source gives null, which next stores as the transaction text.
   */
  public String readTransactionId()
    throws Exception
  {
    if ((this.reader.rowSet instanceof ChangeEvent))
    {
      this.reader.cursorName = ((String)this.reader.source.getValue(this.reader.xidIndex));
      if (StringUtils.equals(this.reader.cursorName, 
        (String)this.reader.currentRow.values[this.reader.columnCount])) {
        return parseChangeTime((String)this.reader.source
          .getValue(this.reader.dataIndex));
      }
    }
    return null;
  }
  
  /**
   * Scans from just after the 7-character COMMIT prefix and returns the text between the first
   * space inside the first parenthesis and the closing one. For "COMMIT 42 (at X Y)" the 42 and
   * "at" are skipped; X, the space and Y are copied; ')' sets spaceFound; the trailing sentinel
   * space stores "X Y". With no ')' the result stays null.
   */
  private String parseChangeTime(String logLine)
    throws Exception
  {
    String commitPattern = "COMMIT ";
    String result = null;
    int startCopy = 0;
    int spaceFound = 0;
    int rightParFound = 0;
    StringBuilder tempStr = new StringBuilder();
    try
    {
      // Runs one step past the end, where a space is substituted, so a ')' at the very end still
      // leads to a stored result.
      for (int i = commitPattern.length(); i < logLine.length() + 1; i++)
      {
        char curChar = i < logLine.length() ? logLine.charAt(i) : ' ';
        if (curChar == '(') {
          if ((startCopy == 0) && (rightParFound == 0)) {
            startCopy = startCopy == 0 ? 1 : 0;
          }
        } else if (curChar == ')')
        {
          rightParFound = rightParFound == 0 ? 1 : 0;
          startCopy = startCopy == 0 ? 1 : 0;
          spaceFound = spaceFound == 0 ? 1 : 0;
        }
        else if ((curChar == ' ') && (spaceFound != 0))
        {
          result = tempStr.toString();
        }
        else if (startCopy != 0)
        {
          if (rightParFound != 0) {
            tempStr.append(curChar);
          }
          if ((curChar == ' ') && (rightParFound == 0)) {
            rightParFound = rightParFound == 0 ? 1 : 0;
          }
        }
      }
    }
    catch (Exception ex)
    {
      // Any failure, including a null line, is rethrown with the raw value in the message.
      throw new ConnectorException2("[TestDecoding]", 
        "Failed to parse change time, raw value: " + logLine, ex);
    }
    return result;
  }
  
  @Override
  public boolean move(int columnIndex)
    throws Exception
  {
    // Moves only the underlying reader; the queued rows and the current row are left as they are.
    return this.reader.move(columnIndex);
  }
  
  @Override
  public void close()
    throws Exception
  {
    this.reader.close();
  }
  
  @Override
  public ColumnMetadata[] getColumns()
    throws Exception
  {
    // Built only once; later calls return the cached array.
    if (this.columns == null)
    {
      ColumnMetadata[] source = this.reader.getColumns();
      // Catalog, schema and table for the synthetic columns come from the first source column, so
      // the source must have at least one column.
      String catalog = source[0].getCatalogName();
      String schema = source[0].getSchemaName();
      String table = source[0].getTableName();
      int length;
      int mapLength;
      // Sync flags add start, operation and version. Version mode adds active, start, end,
      // operation and version. Otherwise active, start and end are added. Since the last source
      // column is not copied, the totals are source length plus 2, 4 and 2.
      if (this.withSyncFlags)
      {
        length = source.length + 2;
        mapLength = source.length + 2;
      }
      else
      {
        
        if (this.withVersion)
        {
          length = source.length + 4;
          mapLength = source.length + 4;
        }
        else
        {
          
          length = source.length + 2;
          mapLength = source.length + 2;
        }
      }
      ColumnInfo5[] destination = new ColumnInfo5[length];
      this.columnIndexMap = new int[mapLength];
      
      // maxOrdinal tracks the highest ordinal seen. Each copied column's map entry is that running
      // maximum, and the synthetic columns are placed right after it.
      int maxOrdinal = source[0].getOrdinal();
      if (this.withSyncFlags)
      {
        this.versionIndex = (length - 1);
        // Copies every source column except the last, keeping its ordinal, names, sizes, type,
        // format and hint.
        for (int i = 0; i < source.length - 1; i++)
        {
          destination[i] = new ColumnInfo5(source[i]
            .getOrdinal(), source[i]
            .getCatalogName(), source[i]
            .getSchemaName(), source[i]
            .getTableName(), source[i]
            .getTableName(), source[i]
            .getColumnName(), source[i]
            .getColumnName(), source[i]
            .getPrecision(), source[i]
            .getScale(), source[i]
            .getDisplayWidth(), source[i]
            .getMaxLength(), source[i]
            .getColumnType(), false, false, false, true, false, false, false, 
            
            source[i].getFormat(), source[i]
            .getHint(), 
            
            NameValueLists.namesOf(source[i]));
          maxOrdinal = source[i].getOrdinal() > maxOrdinal ? source[i].getOrdinal() : maxOrdinal;
          this.columnIndexMap[i] = maxOrdinal;
          // The version column's ordinal becomes the position of the copied column named xid. It
          // is 0 when no column has that name, since a new int array starts zeroed.
          if (StringUtils.equals(destination[i].getColumnName(), "xid")) {
            this.columnIndexMap[this.versionIndex] = i;
          }
        }
        // With five source columns of ordinals 0 to 4, columns 0 to 3 are copied and maxOrdinal is
        // 3. Start lands at 4, operation at 5, and version at length minus one, 6.
        this.startIndex = (maxOrdinal + 1);
        this.columnIndexMap[this.startIndex] = (maxOrdinal + 1);
        this.operationIndex = (maxOrdinal + 2);
        this.columnIndexMap[this.operationIndex] = (maxOrdinal + 2);
        
        destination[this.startIndex] = new ColumnInfo5(this.columnIndexMap[this.startIndex], catalog, schema, table, table, "_cdatasync_start", "_cdatasync_start", 
          Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
        
        destination[this.operationIndex] = new ColumnInfo5(this.columnIndexMap[this.operationIndex], catalog, schema, table, table, "_cdatasync_operation", "_cdatasync_operation", 
          Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
        
        destination[this.versionIndex] = new ColumnInfo5(this.columnIndexMap[this.versionIndex], catalog, schema, table, table, "_cdatasync_version", "_cdatasync_version", 
          Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
        
        this.columns = destination;
      }
      else
      {
        
        if (this.withVersion)
        {
          this.versionIndex = (length - 1);
          for (int i = 0; i < source.length - 1; i++)
          {
            destination[i] = new ColumnInfo5(source[i]
              .getOrdinal(), source[i]
              .getCatalogName(), source[i]
              .getSchemaName(), source[i]
              .getTableName(), source[i]
              .getTableName(), source[i]
              .getColumnName(), source[i]
              .getColumnName(), source[i]
              .getPrecision(), source[i]
              .getScale(), source[i]
              .getDisplayWidth(), source[i]
              .getMaxLength(), source[i]
              .getColumnType(), false, false, false, true, false, false, false, 
              
              source[i].getFormat(), source[i]
              .getHint(), 
              
              NameValueLists.namesOf(source[i]));
            maxOrdinal = source[i].getOrdinal() > maxOrdinal ? source[i].getOrdinal() : maxOrdinal;
            this.columnIndexMap[i] = maxOrdinal;
            if (StringUtils.equals(destination[i].getColumnName(), "xid")) {
              this.columnIndexMap[this.versionIndex] = i;
            }
          }
          // Same five-column example: active 4, start 5, end 6, operation 7, and version at length
          // minus one, 8.
          this.activeIndex = (maxOrdinal + 1);
          this.columnIndexMap[this.activeIndex] = (maxOrdinal + 1);
          this.startIndex = (maxOrdinal + 2);
          this.columnIndexMap[this.startIndex] = (maxOrdinal + 2);
          this.endIndex = (maxOrdinal + 3);
          this.columnIndexMap[this.endIndex] = (maxOrdinal + 3);
          this.operationIndex = (maxOrdinal + 4);
          this.columnIndexMap[this.operationIndex] = (maxOrdinal + 4);
          
          destination[this.activeIndex] = new ColumnInfo5(this.columnIndexMap[this.activeIndex], catalog, schema, table, table, "_cdatasync_active", "_cdatasync_active", 
            Types.BOOLEAN, 0, 5, 0, 0, false, false, false, true, false, false, false, "", null, null);
          destination[this.startIndex] = new ColumnInfo5(this.columnIndexMap[this.startIndex], catalog, schema, table, table, "_cdatasync_start", "_cdatasync_start", 
            Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
          destination[this.endIndex] = new ColumnInfo5(this.columnIndexMap[this.endIndex], catalog, schema, table, table, "_cdatasync_end", "_cdatasync_end", 
            Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
          destination[this.operationIndex] = new ColumnInfo5(this.columnIndexMap[this.operationIndex], catalog, schema, table, table, "_cdatasync_operation", "_cdatasync_operation", 
            Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
          
          destination[this.versionIndex] = new ColumnInfo5(this.columnIndexMap[this.versionIndex], catalog, schema, table, table, "_cdatasync_version", "_cdatasync_version", 
            Types.VARCHAR, 0, 100, 0, 0, false, false, false, true, false, false, false, null, null, null);
          
          this.columns = destination;
        }
        else
        {
          // Without sync flags or version, operation and version stay -1. With five source
          // columns, active, start and end land at 4, 5 and 6 of a 7-slot array.
          for (int i = 0; i < source.length - 1; i++)
          {
            destination[i] = new ColumnInfo5(source[i]
              .getOrdinal(), source[i]
              .getCatalogName(), source[i]
              .getSchemaName(), source[i]
              .getTableName(), source[i]
              .getTableName(), source[i]
              .getColumnName(), source[i]
              .getColumnName(), source[i]
              .getPrecision(), source[i]
              .getScale(), source[i]
              .getDisplayWidth(), source[i]
              .getMaxLength(), source[i]
              .getColumnType(), false, false, false, true, false, false, false, 
              
              source[i].getFormat(), source[i]
              .getHint(), 
              
              NameValueLists.namesOf(source[i]));
            maxOrdinal = source[i].getOrdinal() > maxOrdinal ? source[i].getOrdinal() : maxOrdinal;
            this.columnIndexMap[i] = maxOrdinal;
          }
          this.activeIndex = (maxOrdinal + 1);
          this.columnIndexMap[this.activeIndex] = (maxOrdinal + 1);
          this.startIndex = (maxOrdinal + 2);
          this.columnIndexMap[this.startIndex] = (maxOrdinal + 2);
          this.endIndex = (maxOrdinal + 3);
          this.columnIndexMap[this.endIndex] = (maxOrdinal + 3);
          
          destination[this.activeIndex] = new ColumnInfo5(this.columnIndexMap[this.activeIndex], catalog, schema, table, table, "_cdatasync_active", "_cdatasync_active", 
            Types.BOOLEAN, 0, 5, 0, 0, false, false, false, true, false, false, false, "", null, null);
          destination[this.startIndex] = new ColumnInfo5(this.columnIndexMap[this.startIndex], catalog, schema, table, table, "_cdatasync_start", "_cdatasync_start", 
            Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
          destination[this.endIndex] = new ColumnInfo5(this.columnIndexMap[this.endIndex], catalog, schema, table, table, "_cdatasync_end", "_cdatasync_end", 
            Types.TIMESTAMP, 0, 2, 0, 0, false, false, false, true, false, false, false, null, null, null);
          
          this.columns = destination;
        }
      }
    }
    return this.columns;
  }
  
  @Override
  public Object getValue(int columnIndex)
    throws Exception
  {
    // Passes the column's getPrecision value as the type code for getValueAt's conversion switch.
    return getValueAt(columnIndex, this.columns[columnIndex].getPrecision());
  }
  
  @Override
  public Object getValueAt(int columnIndex, int sqlType)
    throws Exception
  {
    if (this.currentRow == null) {
      return null;
    }
    // Active is the negation of the row's Boolean at the reader's sync index. Checks run in this
    // order, and an index of -1 never matches.
    if (columnIndex == this.activeIndex) {
      return Boolean.valueOf(!((Boolean)this.currentRow.values[this.reader.syncIndex]).booleanValue());
    }
    // Start converts the row's text, the transaction text set by next, to a date value.
    if (columnIndex == this.startIndex) {
      return this.reader.converter.convert(this.currentRow.text, (DateValue)null);
    }
    // End always reads as null.
    if (columnIndex == this.endIndex) {
      return null;
    }
    // Version, or the reader's column count used as an index, returns the value stored just past
    // the data columns, the same value readTransactionId compares with the xid.
    if ((columnIndex == this.versionIndex) || (columnIndex == this.reader.columnCount)) {
      return this.currentRow.values[this.reader.columnCount];
    }
    if (columnIndex == this.operationIndex)
    {
      // Kind 0 gives I, 2 gives D, 1 gives U; any other kind gives null.
      int kind = this.currentRow.kind;
      if (kind == 0) {
        return "I";
      }
      if (kind == 2) {
        return "D";
      }
      if (kind == 1) {
        return "U";
      }
      return null;
    }
    // Copied columns are read through columnIndexMap; a null value stays null without conversion.
    Object value = this.currentRow.values[this.columnIndexMap[columnIndex]];
    if (value == null) {
      return null;
    }
    // Converts by type code; codes not listed return the raw value.
    switch (sqlType)
    {
    case Types.BIGINT: 
      return this.reader.converter.convert(value, Long.valueOf(0L));
    case Types.NUMERIC: 
    case Types.DECIMAL: 
      if ((value instanceof String)) {
        // String numbers go through stripNumericEnds before the decimal conversion.
        value = BufferedResultSet.stripNumericEnds((String)value);
      }
      return this.reader.converter.convert(value, (BigDecimal)null);
    case Types.DOUBLE: 
      return this.reader.converter.convert(value, Double.valueOf(0.0D));
    case Types.FLOAT: 
      return this.reader.converter.convert(value, Float.valueOf(0.0F));
    case Types.SMALLINT: 
      return Short.valueOf((short)this.reader.converter.convert(value, Integer.valueOf(0)).intValue());
    case Types.INTEGER: 
      return this.reader.converter.convert(value, Integer.valueOf(0));
    case Types.DATE: 
    case Types.TIMESTAMP: 
      return this.reader.converter.convert(value, (DateValue)null);
    case Types.TIME: 
      return this.reader.converter.convertTime(value, null);
    case Types.BOOLEAN: 
      return this.reader.converter.convert(value, Boolean.valueOf(false));
    case Types.VARCHAR: 
      return this.reader.converter.convert(value, (String)null);
    }
    return value;
  }
  
  @Override
  public int getColumnCount()
  {
    // Zero until getColumns has built the column list.
    if (this.columns != null) {
      return this.columns.length;
    }
    return 0;
  }
  
  @Override
  public int getRowCount()
    throws Exception
  {
    return this.reader.getRowCount();
  }
  
  @Override
  public void setListener(Consumer listener)
  {
    this.reader.setListener(listener);
  }
}
