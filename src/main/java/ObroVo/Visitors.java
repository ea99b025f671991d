package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The statement visitors that run over a query before it is built, with the context (of type T)
 * they belong to.
 */
public class Visitors<T> {
    private final T context;
    private final List<StatementVisitor2> visitors = new ArrayList<StatementVisitor2>();

    public Visitors(T context) {
        this.context = context;
    }

    public T getContext() {
        return context;
    }

    public void add(StatementVisitor2 visitor) {
        visitors.add(visitor);
    }

    /**
     * Hands the query to every visitor in turn.
     */
    public void visit(JoinQueryExpression query) throws Exception {
        for (StatementVisitor2 visitor : visitors) {
            query.accept(visitor);
        }
    }
}
