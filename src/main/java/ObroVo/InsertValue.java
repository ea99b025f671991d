package ObroVo;

/**
 * One column bound to a value (see InsertValues).
 */
public interface InsertValue {
    /**
     * The column the value is bound to.
     */
    ColumnReferenceNode getTarget();

    /**
     * The value for the row (null when the value does not depend on a row).
     */
    Value getValue(Row row) throws Exception;
}
