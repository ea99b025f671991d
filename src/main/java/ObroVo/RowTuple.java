package ObroVo;

/**
 * A row of the rows that a sub-query returned (see RowMapValue).
 */
public class RowTuple extends TupleValue {
    public RowTuple(String label, EvalContext context) {
        super(label, context);
    }
}
