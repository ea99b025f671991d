/*
 * What the engine learns when it checks how much of a SELECT the data source can run itself: the
 * completeness level, the columns, the extra attributes and, per kind of clause, the parts that
 * have to be evaluated by the engine.
 */
package ObroVo;

import java.util.Hashtable;
import java.util.List;

public interface QueryResult {
    CompletenessLevel getState();

    List<Object> getColumns();

    Hashtable<Object, Object> getAttributes();

    Hashtable<QueryClauseType, List<Object>> getClauses();
}
