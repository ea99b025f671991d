package ObroVo;

/**
 * The tuple a row source returns when it has no row: one NULL per column.
 */
public class DefaultTuple extends TupleValue {
    public DefaultTuple(String label, EvalContext context) {
        super(label, context);
    }
}
