package ObroVo;

/**
 * A SELECT that stands for a part of a query the driver answers itself: it is either pushed
 * directly to the source or run by the driver, at once when it is materialized and lazily
 * otherwise.
 */
public class MockedQuery extends QueryExpression2 {
    private final boolean pushedDirectly;
    private final boolean materialized;

    public MockedQuery(ValueResolver resolver, boolean pushedDirectly, boolean materialized) {
        super(resolver);
        this.pushedDirectly = pushedDirectly;
        this.materialized = materialized;
    }

    public boolean isPushedDirectly() {
        return pushedDirectly;
    }

    public boolean isMaterialized() {
        return materialized;
    }

    @Override
    public Object clone() {
        MockedQuery copy = new MockedQuery(resolver, pushedDirectly, materialized);
        copy.copyFrom(this);
        return copy;
    }
}
