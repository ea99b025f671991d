package ObroVo;

import java.util.List;

/**
 * Reads the rows of a source request in batches: moveNext tells whether another batch can be
 * read and readNext reads it (an empty list when there is none); readAll reads what is left.
 */
public interface RecordReader {
    List<ConnectionProperties2> readNext() throws Exception;

    List<ConnectionProperties2> readAll() throws Exception;

    boolean moveNext() throws Exception;

    /**
     * The name of the entity (table) the rows belong to.
     */
    String getEntityName() throws Exception;

    /**
     * The columns of the rows.
     */
    ColumnFilter getFilter() throws Exception;

    /**
     * The error the reading ended with, or null.
     */
    Exception getError();

    void close() throws Exception;
}
