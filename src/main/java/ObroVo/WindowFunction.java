package ObroVo;

/**
 * A function evaluated over the rows of a window: the row it is at, the frame of rows it reads
 * (from start to end, relative to the current row) and what kind of aggregate it is.
 */
public interface WindowFunction {
    /**
     * Moves the function to a row; index is the position of the function's value in the row and
     * forWrite tells whether the row's state may be changed.
     */
    void setCurrentRow(Row row, int index, boolean forWrite);

    Row getCurrentRow();

    int getFrameStart();

    void setFrameStart(int start);

    int getFrameEnd();

    void setFrameEnd(int end);

    boolean isAverageAccumulator();

    boolean isCount();
}
