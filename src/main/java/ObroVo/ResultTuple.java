package ObroVo;

/**
 * A row that a row source read from its cursor; source is the tuple it was read for (null for a
 * row of its own).
 */
public class ResultTuple extends TupleValue {
    private final TupleValue source;

    public ResultTuple(String label, TupleValue source, EvalContext context) {
        super(label, context);
        this.source = source;
    }

    public TupleValue getSource() {
        return source;
    }
}
