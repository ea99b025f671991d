/*
 * Holds separate input and output ResultColumn arrays plus a column count, and gives
 * bounds-checked access to each array by index.
 */
package ObroVo;

class ColumnSet extends ColumnContainer {
    private ResultColumn[] outputColumns;
    private ResultColumn[] inputColumns;
    /**
     * Stored as given and not derived from the length of either array.
     */
    private int columnCount;

    public ColumnSet(int columnCount, ResultColumn[] outputColumns,
                     ResultColumn[] inputColumns) {
        this.outputColumns = outputColumns;
        this.inputColumns = inputColumns;
        this.columnCount = columnCount;
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    public int getInputColumnCount() {
        return this.inputColumns.length;
    }

    public int getOutputColumnCount() {
        return this.outputColumns.length;
    }

    public ResultColumn getInputColumn(int index) throws ErrorCodeException {
        // Any index below 0, or at or past the array length, fails with error code 3; e.g. index 2
        // fails when there are two input columns.
        if ((index <= -1) || (index >= getInputColumnCount())) {
            throw new ErrorCodeException(3,
                    SqlErrors.format("The index '{0}' is out of range.", Integer.valueOf(index)));
        }
        return this.inputColumns[index];
    }

    public ResultColumn getOutputColumn(int index) throws ErrorCodeException {
        if ((index <= -1) || (index >= getOutputColumnCount())) {
            throw new ErrorCodeException(3,

                    SqlErrors.format("The index '{0}' is out of range.", Integer.valueOf(index)));
        }
        return this.outputColumns[index];
    }
}
