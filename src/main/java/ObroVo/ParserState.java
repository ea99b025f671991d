package ObroVo;

/**
 * A state that is advanced step by step and can be replayed from a copy: handle takes one step
 * (it counts it), copyState starts a new state of the same kind. It keeps the values of its steps
 * like an offset state, so CUME_DIST and LAG can read the rows before the current one.
 */
public class ParserState extends OffsetState {
    private int rows;

    /**
     * A new state of the same kind, at its start.
     */
    public ParserState copyState() {
        return new ParserState();
    }

    /**
     * Takes one step with the given code.
     */
    public void handle(int code, boolean flag, ParserContext context) {
        reset();
    }

    /**
     * The number of rows of the partition, for CUME_DIST: the value is then the share of them that
     * the steps took in.
     */
    public void setRows(int rows) {
        this.rows = rows;
    }

    @Override
    public Object getObject() {
        return rows > 0 ? Double.valueOf((double) getLong() / rows) : super.getObject();
    }
}
