package ObroVo;

/**
 * Base of the writers that render one kind of parsed statement as SQL text. The statement to
 * write is set with setStatement; toSql returns the text, the empty text for a statement of
 * another kind.
 */
abstract class AbstractSqlStatement {
    protected JoinQueryExpression statement;

    public AbstractSqlStatement setStatement(JoinQueryExpression statement) {
        this.statement = statement;
        return this;
    }

    public abstract String toSql();

    @Override
    public String toString() {
        return toSql();
    }
}
