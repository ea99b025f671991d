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
}
