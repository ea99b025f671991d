package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Matches the parts of a query that the source rejected against what the driver does itself on
 * the rows of one pushed query: conditions of the WHERE clause, items of the select list, ORDER BY,
 * LIMIT and OFFSET, and (unless strict) grouping and HAVING. Joins, derived tables, unions and a
 * query rejected as a whole cannot be done on top of one pushed query; isSupported is false when
 * the source rejected one of them.
 */
class PartialMatcher {
    private final QueryExpressionNode query;
    private final DataAccessProvider provider;
    private final QueryOptions options;
    private final List<Object> matches = new ArrayList<Object>();
    private boolean supported = true;

    public PartialMatcher(QueryExpressionNode query, DataAccessProvider provider, QueryOptions options) {
        this.query = query;
        this.provider = provider;
        this.options = options;
    }

    public void match(QueryResult result, boolean strict) {
        matches.clear();
        supported = query != null;
        if (result == null || result.getClauses() == null) {
            return;
        }
        for (QueryClauseType type : result.getClauses().keySet()) {
            List<Object> elements = result.getClauses().get(type);
            switch (type) {
                case Where:
                case SelectListItem:
                case NoTableSelectListItem:
                case OrderBy:
                case Limit:
                case Offset:
                    matches.addAll(elements);
                    break;
                case Grouping:
                case Having:
                    if (strict) {
                        supported = false;
                    } else {
                        matches.addAll(elements);
                    }
                    break;
                default:
                    supported = false;
                    break;
            }
        }
    }

    /**
     * The rejected elements that the driver does itself.
     */
    public List<Object> getMatches() {
        return matches;
    }

    public boolean isSupported() {
        return supported;
    }

    public DataAccessProvider getProvider() {
        return provider;
    }

    public QueryOptions getOptions() {
        return options;
    }
}
