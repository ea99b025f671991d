/*
 * Declares a source of table columns that is set up with a TableName, builds a query, reads a
 * ResultSet, and exposes the resulting ColumnMetadata array.
 */
package ObroVo;

import java.sql.ResultSet;

public interface TableColumnsSource
{
    void initialize(final TableName table) throws Exception;
    
    void setColumns(final ColumnMetadata[] columns);
    
    ColumnMetadata[] getColumns();
    
    String buildQuery() throws Exception;
    
    void readResultSet(final ResultSet resultSet) throws Exception;
}
