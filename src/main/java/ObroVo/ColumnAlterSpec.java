/*
 * The result of a statement as the engine passes it around: a forward cursor over rows with
 * column metadata. next moves to the next row; move(-1) puts the cursor back before the first
 * row (other positions are up to the result); getValue reads a column of the current row and
 * getValueAt reads it converted to a java.sql.Types code. getRowCount is the number of rows the
 * statement affected. isScrollable tells whether the result can move other than forward.
 */
package ObroVo;

public interface ColumnAlterSpec {
    boolean isScrollable() throws Exception;

    boolean next() throws Exception;

    boolean move(int relative) throws Exception;

    void close() throws Exception;

    ColumnMetadata[] getColumns() throws Exception;

    Object getValue(int column) throws Exception;

    Object getValueAt(int column, int sqlType) throws Exception;

    int getColumnCount();

    int getRowCount() throws Exception;

    void setListener(Consumer listener);
}
