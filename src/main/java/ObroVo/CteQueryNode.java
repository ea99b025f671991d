package ObroVo;

/**
 * The query of a common table expression (WITH name AS (...)): a SELECT with the name it is known
 * by and whether it refers to itself (a recursive CTE).
 */
public class CteQueryNode extends QueryExpression2 {
    private final String name;
    private final boolean recursive;

    public CteQueryNode(ValueResolver resolver, String name, boolean recursive) {
        super(resolver);
        this.name = name;
        this.recursive = recursive;
    }

    public String getName() {
        return name;
    }

    public boolean isRecursive() {
        return recursive;
    }

    @Override
    public Object clone() {
        CteQueryNode copy = new CteQueryNode(resolver, name, recursive);
        copy.copyFrom(this);
        return copy;
    }
}
