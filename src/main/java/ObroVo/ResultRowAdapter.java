/*
 * Ties the base result adapter to row, column and cursor types, built for one result source.
 */
package ObroVo;

class ResultRowAdapter extends ResultAdapterBase<ResultRow, ResultColumn, ResultCursor> implements ResultHandle {
    public ResultRowAdapter(ResultSource owner) {
        super(owner);
    }
}
