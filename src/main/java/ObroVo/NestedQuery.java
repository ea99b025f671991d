package ObroVo;

/**
 * A query nested in another: a SELECT that runs as a part of the query around it.
 */
public class NestedQuery extends QueryExpression2 {
    public NestedQuery(ValueResolver resolver) {
        super(resolver);
    }

    @Override
    public Object clone() {
        NestedQuery copy = new NestedQuery(resolver);
        copy.copyFrom(this);
        return copy;
    }
}
