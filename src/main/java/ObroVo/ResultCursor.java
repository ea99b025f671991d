package ObroVo;

/**
 * A cursor over the rows of one loaded page of a result: a paged result set loads each page
 * (loadRow/setCurrentRow), reads its rows through the cursor and keeps the page (getCurrentRow).
 */
interface ResultCursor extends ColumnAlterSpec {
    Object getCurrentRow() throws Exception;

    void setCurrentRow(Object row) throws Exception;

    void loadRow(Object row) throws Exception;

    int getRowNumber() throws Exception;

    int getLoadedRowCount();

    /** Moves to the row of the page with the number (from 0); -1 goes back before the first row. */
    boolean seek(int row) throws Exception;

    default ColumnMetadata[] getColumnMetadata() throws Exception {
        return getColumns();
    }
}
