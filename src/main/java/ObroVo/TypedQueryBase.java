package ObroVo;

import java.util.Queue;

/**
 * TypedQueryBase base class for query handlers
 */
abstract class TypedQueryBase 
{

   /**
    * columns - columns for the current result frame.
    */
   public ColumnMetadata[] columns;

   /**
    * options - query options
    */
   public QueryOptions options = new DefaultQueryOptions();
   
   public abstract Queue<ColumnValue> buildQuery( String filterText ) throws Exception;
}
