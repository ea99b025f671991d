package ObroVo;

/**
 * A node of an expression that is evaluated over rows: evaluate reads its value for a row,
 * evaluateAggregate the value it aggregated for a row of a group; getIndex is the position of its
 * value in a row (-1 when it has none there).
 */
public interface RowExpression extends Expression {
    Value evaluate(Row row) throws Exception;

    Value evaluateAggregate(Row row) throws Exception;

    int getIndex();

    /**
     * Binds the node (and its arguments) to the context it is evaluated in.
     */
    void bind(BindContext context) throws Exception;

    /**
     * Prepares the node for the row that is evaluated next.
     */
    void prepare(Row row) throws Exception;

    /**
     * The metadata of the node's value; the first number is the position of the column in the
     * result, the second the position of the node's own column.
     */
    ColumnMetadata getMetadata(int position, int column);

    /**
     * The name the node's value is known by as an argument.
     */
    String getArgumentName();

    /**
     * True for an argument that is a key of the window's PARTITION BY.
     */
    boolean isPartitionKey();

    /**
     * True for an argument that is a key of the window's ORDER BY.
     */
    boolean isOrderKey();
}
