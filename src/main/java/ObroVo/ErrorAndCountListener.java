package ObroVo;

/**
 * ErrorAndCountListener - error and count events
 */
public interface ErrorAndCountListener 
{
   /**
    * onError - handle an error.
    */
    void onError( int value1, String value2 );
    
   /**
    * onCount - handle a record count.
    */
    void onCount( long value1, int value2 );
}
