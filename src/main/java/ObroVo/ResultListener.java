/*
 * Extends TableEventHandler with callbacks for column flags, for one result value per record
 * column, and for a status with its numeric code.
 */
package ObroVo;

/**
 * ResultListener - result events
 */
public interface ResultListener extends TableEventHandler
{
   /**
    * setColumnFlags - set column flags
    */
    void setColumnFlags( int index, int length, boolean[] values );
    void sendRecord( String dataSource, String table, String rowId, 
      int column, String columnName, long startPosition, String result );
    void sendStatus( String dataSource, String text, String internalName, 
      int hr );   
}
