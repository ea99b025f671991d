package ObroVo;

/**
 * A statement that is kept as its text without being parsed, to be passed through to the data
 * source as it is.
 */
public class UnparsedStatementNode extends JoinQueryExpression {

    private final String text;

    public UnparsedStatementNode(String text, ValueResolver resolver) {
        super(resolver);
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * An unparsed text has no parts to visit.
     */
    @Override
    public void accept(StatementVisitor2 visitor) throws Exception {
    }

    @Override
    public Object clone() {
        UnparsedStatementNode copy = new UnparsedStatementNode(this.text, resolver);
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public String toString() {
        return this.text;
    }
}
