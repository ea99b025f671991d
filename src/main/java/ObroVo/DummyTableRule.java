package ObroVo;

import java.util.List;

final class DummyTableRule extends QueryRule {

    /** Creates a new instance of DummyTableRule */
    public DummyTableRule(List<Exception> errors) {
        super(RuleKind.DummyTable, null, errors);
    }

    @Override
    protected void apply(SqlStatement query) {
        DummyTableRewriter manager = new DummyTableRewriter(null, errors);
            manager.rewrite(query, null);
    }

    @Override
    protected boolean accepts(SqlStatement query) {
        return query instanceof QueryStatement;
    }
}
