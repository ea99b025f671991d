/*
 * Inspects the select part of a request's query at construction. It records, by clause type, each
 * feature that makes the query more than a plain single-table select: derived or aliased tables,
 * joins, grouping, HAVING, ordering, limit and offset. Each feature found lowers the completeness
 * level to None, while a plain query keeps the initial Partial. The collected map is exposed
 * through getClauses.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class SelectClauseCollector
  implements QueryResult
{
  private CompletenessLevel state = CompletenessLevel.Partial;
  /**
   * Each clause type maps to the items found for it; the list is empty when only the clause's
   * presence is recorded.
   */
  Hashtable<QueryClauseType, List<Object>> clauses = new Hashtable();
  
  public SelectClauseCollector(ProtocolRequest request)
  {
    collectClauses(request);
  }
  
  @Override
  public CompletenessLevel getState()
  {
    return this.state;
  }
  
  @Override
  public List<Object> getColumns()
  {
    return null;
  }
  
  @Override
  public Hashtable<Object, Object> getAttributes()
  {
    return null;
  }
  
  @Override
  public Hashtable<QueryClauseType, List<Object>> getClauses()
  {
    return this.clauses;
  }
  
  private void collectClauses(ProtocolRequest request)
  {
    QueryExpression query = request.getConnection();
    // A query with no select part leaves the state Partial and the map empty.
    if ((request == null) || (query.getSelect() == null)) {
      return;
    }
    QueryExpressionNode node = query.getSelect();
    // For a QueryExpression2 every listed table is checked; otherwise only the node's single
    // table.
    if ((node instanceof QueryExpression2))
    {
      QueryExpression2 join = (QueryExpression2)node;
      for (TableName cnt : join.getTables()) {
        if (!isSimpleSelect(cnt))
        {
          updateState(CompletenessLevel.None);
          addClause(cnt, QueryClauseType.SubSelect);
        }
      }
    }
    else if (!isSimpleSelect(node.getTable()))
    {
      updateState(CompletenessLevel.None);
      addClause(node.getTable(), QueryClauseType.SubSelect);
    }
    for (JoinDefinition cnt : node.getJoins())
    {
      updateState(CompletenessLevel.None);
      addClause(cnt, QueryClauseType.Join);
    }
    if (node.getGroupBy() != null) {
      for (ValueExpression cnt : node.getGroupBy()) {
        updateState(CompletenessLevel.None);
        addClause(cnt, QueryClauseType.Grouping);
      }
    }
    if (((node instanceof QueryExpression2)) && 
      (((QueryExpression2)node).getHaving() != null))
    {
      updateState(CompletenessLevel.None);
      // HAVING is recorded by type only: a null clause creates the key with an empty list.
      addClause(null, QueryClauseType.Having);
    }
    if (node.getOrderBy() != null) {
      for (OrderItem cnt : node.getOrderBy())
      {
        updateState(CompletenessLevel.None);
        addClause(cnt, QueryClauseType.OrderBy);
      }
    }
    if (node.getLimitClause() != null)
    {
      updateState(CompletenessLevel.None);
      addClause(node.getLimitClause(), QueryClauseType.Limit);
    }
    if (node.getOffsetClause() != null)
    {
      updateState(CompletenessLevel.None);
      addClause(node.getOffsetClause(), QueryClauseType.Offset);
    }
  }
  
  /**
   * A table counts as simple when it is neither derived nor aliased.
   */
  private boolean isSimpleSelect(TableName table)
  {
    if (table.isDerived()) {
      return false;
    }
    if (table.hasAlias()) {
      return false;
    }
    return true;
  }
  
  /**
   * The level only moves down. None always applies, Partial never replaces None, and Complete
   * replaces neither None nor Partial. For example, after None a later Partial is ignored.
   */
  private void updateState(CompletenessLevel state)
  {
    if (state == CompletenessLevel.Partial)
    {
      if (this.state == CompletenessLevel.None) {
        return;
      }
    }
    else if ((state == CompletenessLevel.Complete) && (
      (this.state == CompletenessLevel.None) || 
      (this.state == CompletenessLevel.Partial))) {
      return;
    }
    this.state = state;
  }
  
  /**
   * Creates the list for a type on first use and adds the clause unless it is null.
   */
  private void addClause(Object clause, QueryClauseType type)
  {
    List<Object> list;
    if (!this.clauses.containsKey(type))
    {
      list = new ArrayList<>();
      this.clauses.put(type, list);
    }
    else
    {
      list = (List)this.clauses.get(type);
    }
    if (clause != null) {
      list.add(clause);
    }
  }
}
