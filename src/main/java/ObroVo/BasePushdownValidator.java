package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/*
 * The base of a source's query evaluation (ProviderOption.QueryEvaluation): it walks a SELECT, its
 * tables and joins, the select list, the WHERE condition (AND part by AND part), GROUP BY, HAVING
 * and ORDER BY, and asks the visit methods, which a source overrides, what the source runs itself.
 * A part that is not supported is rejected: it goes into the result under its clause and is left to
 * the engine. The result is Complete when nothing was rejected, Partial when parts were, and None
 * when the statement is no single SELECT (the engine combines a UNION) or one of its tables cannot
 * be handed to the source.
 */
public abstract class BasePushdownValidator implements MessageProcessor {
  protected MetadataSource connection;

  protected Environment environment;

  private CompletenessLevel state;

  private Hashtable<QueryClauseType, List<Object>> clauses;

  @Override
  public void setListener(MetadataSource connection) {
    this.connection = connection;
  }

  @Override
  public QueryResult createReader(ProtocolRequest request) throws Exception {
    QueryExpressionNode node = request == null || request.getConnection() == null ? null : request.getConnection().getSelect();
    if (node == null || node instanceof CompoundQueryExpression)
      return new EmptyQueryResult(CompletenessLevel.None); 
    this.environment = new Environment(request, node);
    return visitQuery(node);
  }

  @Override
  public QueryResult createWriter(ProtocolRequest request) throws Exception {
    return new EmptyQueryResult(CompletenessLevel.None);
  }

  /**
   * Walks the query and returns what the source runs of it.
   */
  protected QueryResult visitQuery(QueryExpressionNode node) {
    this.state = CompletenessLevel.Complete;
    this.clauses = new Hashtable<QueryClauseType, List<Object>>();
    for (TableName table : node.getTables()) {
      if (!visitTableName(table))
        reject(table); 
    } 
    for (JoinDefinition join : node.getJoins()) {
      if (!visitJoin(join))
        reject(join); 
    } 
    QueryClauseType selectClause = node.getTable() == null ? QueryClauseType.NoTableSelectListItem : QueryClauseType.SelectListItem;
    for (ColumnExpression column : node.getSelectList()) {
      if (!visitColumnExpression(column))
        reject(selectClause, column); 
    } 
    visitWhere(node.getWhere());
    for (ValueExpression item : node.getGroupBy()) {
      if (!visitValue(item))
        reject(QueryClauseType.Grouping, item); 
    } 
    if (node.getHaving() != null && !visitValue(node.getHaving()))
      reject(QueryClauseType.Having, node.getHaving()); 
    for (OrderItem item : node.getOrderBy()) {
      if (!visitOrderItem(item))
        reject(QueryClauseType.OrderBy, item); 
    } 
    return new Evaluation(this.state, this.clauses);
  }

  private void visitWhere(ValueExpression condition) {
    if (condition instanceof LogicalFilter && ((LogicalFilter)condition).getOperator() == LogicalOperator.And) {
      visitWhere(((LogicalFilter)condition).getLeft());
      visitWhere(((LogicalFilter)condition).getRight());
    } else if (condition != null && !visitValue(condition)) {
      reject(QueryClauseType.Where, condition);
    } 
  }

  /**
   * A table of the FROM list or of a join: a plain table is run by the source, a sub-query is not.
   */
  protected boolean visitTableName(TableName table) {
    return !table.isDerived() && !table.isFunction();
  }

  /**
   * A join: its table and its condition must be run by the source.
   */
  protected boolean visitJoin(JoinDefinition join) {
    return visitTableName(join.getTable()) && visitValue(join.getCondition());
  }

  /**
   * A condition or a value of one: AND, OR and NOT take their parts, a comparison its two operands;
   * sub-queries are left to the engine.
   */
  protected boolean visitValue(ValueExpression expression) {
    if (expression == null || expression instanceof ConstantPredicate)
      return true; 
    if (expression instanceof LogicalFilter)
      return visitValue(((LogicalFilter)expression).getLeft()) && visitValue(((LogicalFilter)expression).getRight()); 
    if (expression instanceof NegatedComparison)
      return visitValue(((NegatedComparison)expression).getCondition()); 
    if (expression instanceof ComparisonCondition) {
      ComparisonCondition comparison = (ComparisonCondition)expression;
      if (comparison.getSubquery() != null)
        return false; 
      return visitValue(comparison.getLeft()) && visitValue(comparison.getRight());
    } 
    if (expression instanceof ExistsPredicate || expression instanceof ValueNode)
      return false; 
    return !isUnsupportedValue(expression);
  }

  /**
   * True for a value the source cannot compute: a function call, arithmetic or a sub-query.
   */
  protected boolean isUnsupportedValue(ValueExpression expression) {
    return expression instanceof FunctionExpression || expression instanceof NestedExpression || expression instanceof ExpressionWrapper;
  }

  /**
   * An item of the select list: a column, a literal or a server side function over columns.
   */
  protected boolean visitColumnExpression(ColumnExpression expression) {
    if (expression instanceof FunctionExpression) {
      FunctionExpression function = (FunctionExpression)expression;
      if (!isServerSideFunction(function))
        return false; 
      for (ValueExpression arg : function.getArguments()) {
        if (!(arg instanceof ColumnReference) && !(arg instanceof LiteralExpression))
          return false; 
      } 
      return true;
    } 
    return !isUnsupportedValue(expression);
  }

  /**
   * An item of ORDER BY: its expression must be run by the source.
   */
  protected boolean visitOrderItem(OrderItem item) {
    return visitValue(item.getExpression());
  }

  /**
   * True when the function is one of the source's server side functions (ProviderOption.ServerSideFunctions).
   */
  private boolean isServerSideFunction(FunctionExpression function) {
    if (!(this.connection instanceof ClientConfig))
      return false; 
    String[] names = ((ClientConfig)this.connection).getStringArray(ProviderOption.ServerSideFunctions, null);
    String name = function.getName();
    if (function.getOptions() != null && function.getOptions().isDistinct())
      name = name + "_DISTINCT"; 
    for (int i = 0; names != null && i < names.length; i++) {
      if (names[i].equalsIgnoreCase(name))
        return true; 
    } 
    return false;
  }

  /**
   * Leaves a join to the engine.
   */
  protected void reject(JoinDefinition join) {
    reject(QueryClauseType.Join, join);
  }

  /**
   * Leaves a table to the engine: the source runs nothing of the query.
   */
  protected void reject(TableName table) {
    reject(QueryClauseType.SubSelect, table);
    this.state = CompletenessLevel.None;
  }

  private void reject(QueryClauseType type, Object element) {
    List<Object> list = this.clauses.get(type);
    if (list == null) {
      list = new ArrayList<Object>();
      this.clauses.put(type, list);
    } 
    for (Object o : list) {
      if (o == element)
        return; 
    } 
    list.add(element);
    if (this.state == CompletenessLevel.Complete)
      this.state = CompletenessLevel.Partial; 
  }

  /**
   * The statement being evaluated: its request and the context of its SELECT.
   */
  protected static final class Environment {
    private final ProtocolRequest request;
    private final Context context;

    Environment(ProtocolRequest request, QueryExpressionNode query) {
      this.request = request;
      this.context = new Context(query);
    }

    public ProtocolRequest getRequest() {
      return this.request;
    }

    public Context getContext() {
      return this.context;
    }
  }

  /**
   * The SELECT being evaluated and the settings that follow from its FROM clause.
   */
  protected static final class Context {
    private final QueryExpressionNode query;
    private final Settings settings;

    Context(QueryExpressionNode query) {
      this.query = query;
      this.settings = new Settings(query.getTable());
    }

    public QueryExpressionNode getQuery() {
      return this.query;
    }

    public Settings getSettings() {
      return this.settings;
    }
  }

  /**
   * The first table of the FROM list: the table unqualified columns belong to, and its name.
   */
  protected static final class Settings {
    private final TableName defaultTable;

    Settings(TableName defaultTable) {
      this.defaultTable = defaultTable;
    }

    public TableName getDefaultTable() {
      return this.defaultTable;
    }

    public String getRootName() {
      return this.defaultTable == null || this.defaultTable.getName() == null ? "" : this.defaultTable.getName();
    }
  }

  private static final class Evaluation implements QueryResult {
    private final CompletenessLevel state;
    private final Hashtable<QueryClauseType, List<Object>> clauses;

    Evaluation(CompletenessLevel state, Hashtable<QueryClauseType, List<Object>> clauses) {
      this.state = state;
      this.clauses = clauses;
    }

    @Override
    public CompletenessLevel getState() {
      return this.state;
    }

    @Override
    public List<Object> getColumns() {
      List<Object> all = new ArrayList<Object>();
      for (List<Object> elements : this.clauses.values())
        all.addAll(elements); 
      return all;
    }

    @Override
    public Hashtable<Object, Object> getAttributes() {
      return new Hashtable<Object, Object>();
    }

    @Override
    public Hashtable<QueryClauseType, List<Object>> getClauses() {
      return this.clauses;
    }
  }
}
