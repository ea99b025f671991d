/*
 * Checks that each column reference in a query names a column some table source can supply, and
 * throws "Unknown column" otherwise. Only visit(QueryExpressionNode) does work. It rebuilds the
 * shared tables list by passing every FROM table through the nested and the flat resolver walkers.
 * It then checks the select list, WHERE, column items in GROUP BY, HAVING and column items in
 * ORDER BY. A reference is accepted as soon as one candidate source matches it. Any dynamic table
 * or table with dynamic columns disables the check.
 */
package ObroVo;

final class ColumnSourceChecker
  implements StatementVisitor2
{

  /**
   * Shared with both walkers; cleared at the start of each query visit, so a checker handles one
   * query at a time.
   */
  private final ExpressionList<TableName> tables = new ExpressionList<TableName>();

  private final TableSourceWalker nestedResolver = new TableSourceWalker(this.tables, new NestedSourceResolver());

  private final TableSourceWalker flatResolver = new TableSourceWalker(this.tables, new FlatSourceResolver());

  @Override
  public void visit(TableName table)
    throws ConnectorException2
  {
  }

  @Override
  public void visit(QueryExpressionNode jcs)
    throws ConnectorException2
  {
    if (!(jcs instanceof QueryExpression2))
      return;
    QueryExpression2 qe = (QueryExpression2)jcs;

    ExpressionList tl = qe.getTables();
    // Without this clear, tables from a previously visited query would satisfy references in this
    // one.
    this.tables.clear();
    for (TableName tn : (ExpressionList<TableName>)tl) {
      try
      {
        tn.accept(this.nestedResolver);

        tn.accept(this.flatResolver);
      } catch (Exception e) {
        throw new ConnectorException2("SqlColumnSourceChecker", StringUtils.getMessage(e));
      }
    }

    for (ColumnExpression ce : qe.getColumns()) {
      checkc(ce, QueryClause.COLUMNS, qe.getColumns());
    }
    if (qe.getWhere() != null) {
      checkItem(qe.getWhere(), QueryClause.CRITERIA, qe.getColumns());
    }

    if (qe.getGroupBy() != null)
    {
      // Only plain column items are checked here; other grouping expressions are skipped without
      // looking inside them.
      for (ValueExpression gi : qe.getGroupBy()) {
        if ((gi instanceof ColumnExpression))
          checkc((ColumnExpression)gi, QueryClause.GROUPBY, qe.getColumns());
      }
    }
    if (qe.getHaving() != null) {
      checkItem(qe.getHaving(), QueryClause.CRITERIA, qe.getColumns());
    }

    if (qe.getOrderBy() != null)
    {
      for (OrderItem oi : qe.getOrderBy()) {
        if ((oi.getExpression() instanceof ColumnExpression))
          checkc((ColumnExpression)oi.getExpression(), QueryClause.ORDERBY, qe.getColumns());
      }
    }
  }

  /**
   * For function calls it checks each argument, which may itself be a function or a condition.
   * Star columns and column expressions that are not references are accepted without a check.
   */
  private void checkc(ColumnExpression ce, QueryClause type, ExpressionList<ColumnExpression> colls) throws ConnectorException2 {
    if ((ce instanceof FunctionExpression)) {
      for (ValueExpression pi : ((FunctionExpression)ce).getArguments()) {
        checkItem(pi, type, colls);
      }
    } else {
      if ((ce instanceof AllColumnsExpression))
        return;
      if (!(ce instanceof ColumnReference))
        return;
      checkc((ColumnReference)ce, type, colls);
    }
  }

  /**
   * Walks a condition tree through the left and right sides of logical filters, comparisons and
   * binary expressions. Any other value, including other AbstractTask kinds such as literals, ends
   * the walk without error.
   */
  private void checkItem(ValueExpression ce, QueryClause type, ExpressionList<ColumnExpression> colls) throws ConnectorException2 {
    if ((ce instanceof ColumnExpression))
      checkc((ColumnExpression)ce, type, colls);
    else if ((ce instanceof AbstractTask)) {
      if ((ce instanceof LogicalFilter)) {
        LogicalFilter lc = (LogicalFilter)ce;
        checkItem(lc.getLeft(), type, colls);
        checkItem(lc.getRight(), type, colls);
      } else if ((ce instanceof ComparisonCondition)) {
        ComparisonCondition cc = (ComparisonCondition)ce;
        checkItem(cc.getLeft(), type, colls);
        checkItem(cc.getRight(), type, colls);
      }
    } else if ((ce instanceof BinaryExpression)) {
      BinaryExpression bc = (BinaryExpression)ce;
      checkItem(bc.getLeft(), type, colls);
      checkItem(bc.getRight(), type, colls);
    }
  }

  private void checkc(ColumnReference ce, QueryClause type, ExpressionList<ColumnExpression> colls) throws ConnectorException2 {
    ExpressionList fl2 = null;

    ExpressionList fl = new ExpressionList();

    // Tables without a checkable source disable the check.
    for (TableName fc0 : this.tables) if (fc0.isDynamic())
        return;

    // A qualified reference such as t.x only searches tables whose alias equals t, ignoring case.
    // An unqualified one searches every table.
    if (ce.getTable() != null) {
      fl2 = fl;
      Scorer checker = new TableNameComparator(ce.getTable().getAliasOrName());
      TableUtil.filter(this.tables, fl2, checker);
    } else {
      fl2 = this.tables;
    }

    // A fresh list keeps column matches apart from the table-filter result that fl2 may still
    // point to.
    fl = new ExpressionList();
    for (TableName fc : (ExpressionList<TableName>)fl2) {
      // A candidate with dynamic columns accepts the reference. A candidate without a column list
      // is skipped and can never match.
      if (fc.hasDynamicColumns()) return;
      if (fc.hasColumns())
      {
        Scorer checker = new ColumnNameComparator(ce.getColumnName());
        // Because ColumnNameComparator also scores a star column as a match, a subquery selecting
        // * satisfies any name, e.g. x against SELECT * FROM t.
        TableUtil.filter(fc.getSubquery().getColumns(), fl, checker);

        if (fl.size() > 0) return;
      }
    }
    if (type == QueryClause.ORDERBY) {
      // ORDER BY may refer to an alias from the select list.
      ExpressionList fl0 = colls;
      // Only unqualified ORDER BY references may fall back to select-list labels, e.g. ORDER BY
      // total after SELECT a+b AS total.
      if (ce.getTable() == null) {
        fl = new ExpressionList();
        Scorer checker = new ColumnNameComparator(ce.getColumnName());

        TableUtil.filter(fl0, fl, checker);

        if (fl.size() > 0) return;
      }
    }
    // Reached when no source and no allowed alias matched; the message shows the reference's
    // label.
    throw MessageFormatter3.createException(null, "Unknown column '{0}'.", new Object[] { ce.getLabel() });
  }

  @Override
  public void visit(ColumnExpression ce)
    throws ConnectorException2
  {
  }

  @Override
  public void visit(AbstractTask cc)
    throws ConnectorException2
  {
  }

  @Override
  public void visit(JoinQueryExpression cmd)
    throws ConnectorException2
  {
  }

  public ColumnSourceChecker()
    throws Exception
  {
  }

  /**
   * Returns 0 when the label equals the wanted name ignoring case, or when the candidate is a star
   * column; returns -1 otherwise and for null.
   */
  final class ColumnNameComparator<T extends ColumnExpression>
    implements Scorer<T>
  {
    private final String columnName;

    public ColumnNameComparator(String name)
    {
      this.columnName = name;
    }

    @Override
    public int score(T columnExpression)
    {
      if (null == columnExpression) {
        return -1;
      }
      if (StringUtils.equalsIgnoreCase(this.columnName, columnExpression.getLabel()))
        return 0;
      if ((columnExpression instanceof AllColumnsExpression))
        return 0;
      return -1;
    }
  }

  /**
   * Matches on the table's alias only, ignoring case. The wanted name is taken from the
   * reference's alias-or-name.
   */
  class TableNameComparator<T extends TableName>
    implements Scorer<T>
  {
    private final String tableName;

    public TableNameComparator(String name)
    {
      this.tableName = name;
    }

    @Override
    public int score(T table)
    {
      if (null == table) {
        return -1;
      }
      if (StringUtils.equalsIgnoreCase(this.tableName, table.getAlias()))
        return 0;
      return -1;
    }
  }

  /**
   * Handles simple tables, table-valued functions and pivots by producing a name-only table from
   * the schema and alias-or-name. It accepts only the nested-join context.
   */
  class FlatSourceResolver
    implements MatchRule
  {
    FlatSourceResolver()
    {
    }

    @Override
    public TableName merge(TableName table, MatchContext source)
    {
      return new TableName(null, null, table.getSchema(), table.getAliasOrName());
    }

    @Override
    public boolean matches(TableName table, MatchContext source) {
      return (MatchContext.SimpleTable == source) || (MatchContext.TVF == source) || (MatchContext.Pivot == source);
    }

    @Override
    public boolean accepts(TableName table, MatchContext source) {
      if (source == MatchContext.NestedJoin) return true;
      return false;
    }
  }

  /**
   * Handles derived tables and nested joins by pairing a column-bearing subquery with the table's
   * alias.
   */
  class NestedSourceResolver
    implements MatchRule
  {
    NestedSourceResolver()
    {
    }

    @Override
    public TableName merge(TableName table, MatchContext source)
    {
      // For a nested table it climbs parents and uses the first one with columns. It stops at the
      // first non-nested parent and then falls back to the table's own subquery.
      if (table.isNested()) {
        TableName current = table.getParent();
        for (; current != null; current = current.getParent()) {
          if (current.hasColumns())
          {
            return new TableName(current.getSubquery(), table.getAlias());
          }
          if (current.isNested()) {
            continue;
          }
          break;
        }
      }
      return new TableName(table.getSubquery(), table.getAlias());
    }

    @Override
    public boolean matches(TableName table, MatchContext source) {
      if (MatchContext.NestedQuery == source) return true;
      // A nested join matches only if a column-bearing parent is reached before any parent that is
      // non-nested or closed.
      if (MatchContext.NestedJoin == source)
      {
        TableName current = table.getParent();
        for (; null != current; current = current.getParent()) {
          if (current.hasColumns())
            return true;
          if (!current.isNested())
            return false;
          if (current.isClosed())
          {
            return false;
          }
        }
      }
      return false;
    }

    @Override
    public boolean accepts(TableName table, MatchContext source) {
      if (MatchContext.NestedJoin == source) return true;
      return false;
    }
  }
}
