package ObroVo;

/**
 * Receives the values written during an extraction.
 * 
 */
public interface ResultWriter2 extends ExtractCallback {
  
  /**
   * Write a binary entity.
   * 
   * @param filename
   *          the name of the file used for the stream data
   * @param bytes
   *          the buffer to write
   */
  public void writeBinary(final String filename, final byte[] bytes);
  
  /**
   * Write a binary value of a column.
   * 
   * @param columnName
   *          the alias of the column being extracted
   * @param logicalName
   *          the logical name of the column being extracted
   * @param recordId
   *          the id of the record being updated
   * @param bytes
   *          the buffer to be written to the column as binary
   */
  public void writeBinaryValue(final String columnName,
      final String logicalName, final String recordId, final byte[] bytes);

  /**
   * Store flags for a value.
   * @param valueType
   *          the name of the value to be written
   * @param aliasName
   *          the alias to use for the value
   * @param flags
   *          the flags to apply
   */
  public void writeFlags(String valueType, String aliasName, boolean[] flags);

  /**
   * Write an integer element with a text.
   * 
   * @param id
   *          the id of the item to be written.
   * @param comment
   *            the text to go with the id
   */
  public void writeIntText(int id, final String comment);

  /**
   * Write four string values.
   * 
   * @param column
   *          an optional column to write to
   * @param columnName
   *          an optional column name
   * @param xref
   *          a string cross reference
   * @param binding
   *          possible binding variable name to use
   */
  public void writeQuad(String column, String columnName, String xref,
                        String binding);

}
