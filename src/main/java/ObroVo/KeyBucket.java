package ObroVo;

/**
 * The rows of a join side that have the same key values: the key values by position and the rows,
 * read one after the other from rewind on.
 */
public interface KeyBucket {
    int size();

    FieldValue valueAt(int index);

    void rewind();

    /**
     * The next row, or null after the last one.
     */
    DataRow nextRow();

    void append(DataRow row);

    void clear();
}
