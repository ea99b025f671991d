package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The evaluation of a query that nothing of can be handed to the source: it has the given state
 * and no columns, attributes or clauses.
 */
class EmptyQueryResult
  implements QueryResult
{
  private final CompletenessLevel state;

  public EmptyQueryResult(CompletenessLevel state)
  {
    this.state = state;
  }

  @Override
  public CompletenessLevel getState()
  {
    return this.state;
  }

  @Override
  public List<Object> getColumns()
  {
    return new ArrayList<Object>();
  }

  @Override
  public Hashtable<Object, Object> getAttributes()
  {
    return new Hashtable<Object, Object>();
  }

  @Override
  public Hashtable<QueryClauseType, List<Object>> getClauses()
  {
    return new Hashtable<QueryClauseType, List<Object>>();
  }
}
