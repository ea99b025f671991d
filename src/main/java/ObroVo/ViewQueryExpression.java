package ObroVo;

/**
 * The query of a view: a SELECT that stands for the view of the given name where the view is
 * read. A view's query is run as a table, never as a value.
 */
public class ViewQueryExpression extends QueryExpression2 {
    private final String viewName;

    public ViewQueryExpression(ValueResolver resolver, String viewName) {
        super(resolver);
        this.viewName = viewName;
    }

    public String getViewName() {
        return viewName;
    }

    @Override
    public Object clone() {
        ViewQueryExpression copy = new ViewQueryExpression(resolver, viewName);
        copy.copyFrom(this);
        return copy;
    }
}
