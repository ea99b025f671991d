package ObroVo;

import java.sql.Types;
import java.util.Vector;

/**
 * Result set over a list of rows held in memory.
*/
public class ListResultSet2 extends JdbcCursorBase {

  private Vector<Vector> rows;
  //start from -1, since first call to next() will increment to 0
  private int rowIndex = -1;
  private int maxRows = -1;
  
  /**
   * Construct a result set over the given rows.
   * 
   * @param connectionProperties
   *          the client configuration
   * @param columnList
   *          array of column metadata
   * @param baseCursor
   *          the rows, each a vector of column values
   */
  public ListResultSet2(final ClientConfig connectionProperties,
                        final ColumnMetadata[] columnList, 
                        final Vector<Vector> baseCursor) {
    super(connectionProperties, null);
    this.columns = columnList;
    this.converters = ColumnConverter.forColumns(columnList);
    this.rows = baseCursor;
  }

  /**
   * Construct an empty result set.
   * 
   * @param connectionProperties
   *          the client configuration
   * @param maxRows
   *          the maximum row count
   */
  public ListResultSet2(final ClientConfig connectionProperties, final int maxRows) {
    super(connectionProperties, null);
    this.columns = new ColumnMetadata[0];
    this.maxRows = maxRows;
  }

  
  /**
   * Refresh the cursor to make data modifications visible
   * @throws Exception
   */
  public void refresh() throws Exception {

    requery();
    
  }
  
  /**
   * Get the List row count - i.e. the number of rows held.
   */
  @Override
  public int getRowCount() {
    if (rows == null) {
      return 0;
    }
    else {
      return rows.size();
    }
  }
  
  /**
   * Moves the cursor to the previous row in this ResultSet object.
   * 
   * @return returns true if the cursor is on a valid row; false if there are no
   *         further rows
   * @throws Exception
   *             if an error occurs
   */
  @Override
  public boolean previous() throws Exception {
  
    if (rowIndex <= 0) {
      return false;
    }
    rowIndex--;
    return true;
  
  }
  
  
  /**
   * Advances the cursor to the next row in this ResultSet object.
   * 
   * @return returns true if the cursor is on a valid row; false if there are no
   *         further rows
   * @throws Exception
   *             if an error occurs
   */
  @Override
  public boolean next() throws Exception {
  
    if (rows == null) {
      return false;
    }
    if (rowIndex == rows.size() - 1) {
      return false;
    }
    rowIndex++;
    return true;
  
  }
  
  @Override
  public boolean isValidIndex(int rowNum) throws Exception {
    if (rowNum >= 0 && rowNum < getRowCount()) {
      return true;
    }
    return false;
  }
  
  /**
   * Closes this ResultSet object.
   * 
   * @throws Exception
   *             if an error occurs
   */
  @Override
  public void close() throws Exception {
  
    if (!closed) {
      rowIndex = -1;
      rows = null;
      super.close();
    }
  
  }
  
  
  /**
   * Return the current columns.
   * 
   * @return an array of Columnmetadata
   * @throws Exception
   *             if an error occurs
   */
  @Override
  public ColumnMetadata[] getColumns() throws Exception {
  
    return columns;
  
  }
  

  /**
   * Get the value of a column in the current row as a Java object, without
   * conversion.
   *
   * @return a Object holding the column value
   * @throws Exception
   *             if an error occurs
   */
  @Override
  public Object getObject(int columnIndex) throws Exception {
    return convertValue(columnIndex, -99, -1);
  }

  /**
   * Get a column value from the current row.
   * 
   * @param columnIndex
   *            column index
   * @param javaType
   *            desired type
   * @return the column as a Java object
   * @throws Exception
   *             if an error occurs
   */
  @Override
  public Object getValue(final int columnIndex, final int javaType) throws Exception {

    return convertValue(columnIndex, javaType, -1);
  }

  /**
   * Get the number of result columns.
   * 
   * @return number of columns
   */
  @Override
  public int getColumnCount() {
    if (rows == null) {
      return 0;
    }
    else {
      return columns.length;
    }
  }

  /**
   * Get the maximum rows for this result set
   * @return int
   * @throws Exception
   */
  @Override
  public int getMaxRows() throws Exception {
    return maxRows;
  }

  /**
   * Process warnings from query execution.
   * 
   * @param warn
   *           sink for warnings
   */
  @Override
  public void handleWarning(final WarningSink warn) {

  }
  
  /**
   * Get the index for the current row
   * @return zero-based index
   */
  @Override
  public int getCurrentRow() throws Exception {
  	return rowIndex;
  }
  
  /**
   * Sets the maximum rows.
   * 
   * @param maxRows
   *          the maximum row count.
   */
  public void setFetchSize(final int maxRows) {

    this.maxRows = maxRows;
    
  }

  /**
   * Convert an ResultSet Object to a desired JDBC type.
   * 
   * @param columnIndex
   *            index of column
   * @param jdbcType
   *            desired JDBC type
   * @param arrayIndex
   *            index into array being accessed, -1 for normal value read
   * @return value 
   * @throws Exception
   *             on error
   */
  private Object convertValue(final int columnIndex, final int jdbcType, final int arrayIndex)
    throws Exception {
    
    if (this.rows == null) {
      return null;
    }
    Object value = this.rows.get(rowIndex).get(columnIndex);
    if (value == null) {
      return value;
    }
    ColumnMetadata col = this.columns[columnIndex];
   
    if ((jdbcType != -99)
        && (jdbcType != this.columns[columnIndex].getColumnType())) {

      //  these numeric types take their length from the column
      //  when none is given
      //
      int columnLength = arrayIndex;
      switch (jdbcType) {
      case Types.NUMERIC :
      case Types.DECIMAL :
      case Types.FLOAT :
      case Types.DOUBLE :
        if (arrayIndex == -1) {
          columnLength = col.getScale();
        }
        break;
      default:
      }
      
      //  do the conversion
      //
      try {
        return converters[columnIndex].convert(
                                String.valueOf(value),
                                jdbcType, columnLength);
      } catch (Exception ee) {
        
        String specifiedValue = String.valueOf(value);
        StringBuilder errMsg = new StringBuilder();
        
        if (secureMessages) {
          errMsg.append("Error obtaining value for column '"
              + col.getColumnName() + "'. ");
        } else {
          errMsg.append("Error obtaining value '" + specifiedValue
              + "' for column '" + col.getColumnName() + "'. ");
        }
        
        errMsg.append("Failed to convert "
            + " to datatype: '" + ColumnTypeMapper.getTypeName(jdbcType)
            + "'. The original datatype of the column is: '"
            + ColumnTypeMapper.getTypeName(col.getColumnType()) + "'.");
        
        if (!secureMessages) {
          errMsg.append(" Original Exception: "
              + StringUtils.getMessage(ee));
        }

        // yield a null value if the client has elected to receive these
        // type of errors.
        //
        if (nullOnConversionError(jdbcType)) {
          
          //  add it to the warnings at least
          //
          if (warnings != null) {
            warnings.add(0, LogCategory.WARNING, errMsg.toString());
          }
          return null;
        
        } else {
          
          //  leave out the original exception when secure messages are on
          //
          if (secureMessages) {
            throw new ConnectorException2("ValueResultSet", errMsg.toString());
          } else {
            throw new ConnectorException2("ValueResultSet", errMsg.toString(), ee);
          }
      
        }

      }
    }
    else {
      return value;
    }
    
  }

}
