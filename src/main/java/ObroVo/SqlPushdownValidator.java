/*
 * Decides which parts of a SQL query can be sent to the remote service and which the local engine
 * must handle, by overriding the visit hooks of BasePushdownValidator. A hook returns false when
 * an item cannot be pushed (for joins and tables it also calls reject) and otherwise defers to the
 * base rules. The QueryMethod setting switches between FetchXML, the default, and QueryExpression
 * mode, which pushes less. visitQuery stores the query in queryContext before the base visit. The
 * hooks share tableMetadata, loaded lazily from a CoreConnection, and scriptTable, which
 * visitQuery reads after the base visit to downgrade a complete result to partial.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;

public class SqlPushdownValidator extends BasePushdownValidator {
  /**
   * Operators for which a comparison with a column on the left is never pushed; isSpecialOperator
   * matches them by identity.
   */
  private static final ComparisonOperator[] SPECIAL_OPERATORS = new ComparisonOperator[] { ComparisonOperator.NONE, ComparisonOperator.TRUE, ComparisonOperator.FALSE, ComparisonOperator.CONTAINS };
  
  /**
   * Query being visited, set on entry to visitQuery and kept afterwards; it supplies the table of
   * unqualified columns and the input for metadata loading.
   */
  private QueryExpressionNode queryContext = null;

  /**
   * Column metadata keyed by lower-cased table name. It is null until loaded, reset to null by a
   * comparison whose left column name has no underscore, and otherwise reused across visits until
   * replaced.
   */
  private Hashtable<String, ColumnFilter> tableMetadata = null;

  /**
   * Becomes true once any visited table's info lacks a logical name and is never reset, so every
   * later visitQuery on this instance downgrades a complete result.
   */
  private boolean scriptTable = false;
  
  @Override
  protected QueryResult visitQuery(QueryExpressionNode node) {
    // Set before the base visit so that any overridden hook it reaches sees this query.
    this.queryContext = node;
    QueryResult result = super.visitQuery(node);
    boolean fetchXml = false;
    try {
      // Any failure of the search counts as no FetchXML in the WHERE clause.
      fetchXml = ConnectionHelper.findFirstMatchingExpression(node.getWhere(), "FetchXML", false) != null;
    } catch (Exception ex) {}
    // a QueryExpression reads rows: the engine groups them and drops repeats; so it does with the rows of
    // FetchXML given in the WHERE clause and of a table that no entity backs (OptionSetInfo), and projects and orders them
    if (result.getState() == CompletenessLevel.Complete && (fetchXml || scriptTable || isQueryExpression() && (node.isDistinct() || !node.getGroupBy().isEmpty())))
      return new EmptyQueryResult(CompletenessLevel.Partial); 
    return result;
  }

  /**
   * True for a column of its table (named by the table's name or alias) or a pseudo column such as FetchXML;
   * a name the table lacks is left to the engine.
   */
  private boolean isTableColumn(ColumnReference column) {
    // A * item counts as a column of the table.
    if (column instanceof AllColumnsExpression)
      return true; 
    // Names from the PseudoColumns option match for any table; an unset option gives none.
    for (String pseudo : ((ClientConfig)this.connection).getStringArray(ProviderOption.PseudoColumns, new String[0])) {
      if (column.matchesName(pseudo))
        return true; 
    } 
    // An unqualified column belongs to the query's own table. A qualified one is looked up by
    // table name only in a QueryExpression2; otherwise tbl is null and the answer is false.
    TableName tbl = column.getTable() == null ? this.queryContext.getTable()
        : this.queryContext instanceof QueryExpression2 ? ((QueryExpression2)this.queryContext).findTable(column.getTable().getName()) : null;
    try {
      return tbl != null && ((CoreConnection)this.connection).getColumnFilter(tbl.getCatalog(), tbl.getSchema(), tbl.getName()).hasColumn(column.getName());
    } catch (Exception ex) {
      return false;
    } 
  }

  private boolean isQueryExpression() {
    // Case-insensitive; an unset QueryMethod setting means FetchXML mode.
    return StringUtils.equalsIgnoreCase(StringUtils.defaultIfNull(this.connection.getSetting("QueryMethod"), "FetchXML"), "QueryExpression");
  }
  
  /**
   * Rejects a join on the first failed test, in this order: QueryExpression mode, a derived table,
   * a condition the base rules refuse, a table already in the chain, a listed table without an
   * entity set, or a join type other than NATURAL, INNER and LEFT.
   */
  @Override
  protected boolean visitJoin(JoinDefinition join) {
    if (isQueryExpression()) {
      reject(join);
      return false;
    } 
    if (join.getTable().isDerived()) {
      reject(join);
      return false;
    } 
    // Calls the base visitValue, not this class's override, so the column and operator rules of
    // the override do not apply to join conditions.
    if (!super.visitValue(join.getCondition())) {
      reject(join);
      return false;
    } 
    if (hasRepeatedTable(join)) {
      reject(join);
      return false;
    } 
    TableInfo tableInfo = null;
    TableName tn = join.getTable();
    try {
      // A failed lookup leaves tableInfo null, and the entity-set check below then lets the join
      // pass.
      tableInfo = ConnectionHelper.listTableInfo(this.connection, tn.getCatalog(), tn.getSchema(), tn.getName(), true, false);
    } catch (ConnectorException2 connectorException2) {}
    if (tableInfo != null && 
      StringUtils.isEmpty(tableInfo.getAttribute(AttributeNames.entitySet))) {
      reject(join);
      return false;
    } 
    JoinType joinType = join.getJoinType();
    if (joinType != JoinType.NATURAL && joinType != JoinType.INNER && joinType != JoinType.LEFT) {
      reject(join);
      return false;
    } 
    return true;
  }
  
  /**
   * For a comparison with a column on the left, this refreshes or clears tableMetadata and refuses
   * a column whose metadata has a ReferenceName, or any special operator. Any comparison must also
   * have a known table column on the left and a value on the right. Example: with
   * supportenhancedsql on, name_id = 5 is refused when the metadata gives name_id a ReferenceName.
   */
  @Override
  protected boolean visitValue(ValueExpression expression) {
    if (expression instanceof ComparisonCondition) {
      ComparisonCondition comparison = (ComparisonCondition)expression;
      if (comparison.getLeft() instanceof ColumnReference) {
        ColumnReference column = (ColumnReference)((ComparisonCondition)expression).getLeft();
        // Metadata is reloaded only for names with an underscore, and only on a CoreConnection
        // with supportenhancedsql on; a name without an underscore clears it, which makes
        // visitColumnExpression load it again.
        if (column.getName().indexOf("_") > -1) {
          if (this.connection instanceof CoreConnection)
            try {
              CoreConnection cConn = (CoreConnection)this.connection;
              if (StringUtils.toBoolean(this.connection
                  .getSetting("supportenhancedsql"), false))
                this.tableMetadata = cConn.loadTableMetadata(this.queryContext); 
            } catch (Exception ex) {} 
        } else {
          this.tableMetadata = null;
        } 
        TableName tbl = column.getTable();
        // An unqualified column is looked up under the context's default table.
        if (tbl == null)
          tbl = this.environment.getContext().getSettings().getDefaultTable(); 
        if (this.tableMetadata != null && tbl != null && this.tableMetadata
          .containsKey(tbl.getName().toLowerCase())) {
          ColumnFilter tableFilter = this.tableMetadata.get(tbl.getName().toLowerCase());
          try {
            if (!StringUtils.isEmpty(tableFilter.getProperty(column.getName(), "ReferenceName")))
              return false; 
          } catch (Exception exception) {}
        } 
        if (isSpecialOperator(comparison.getOperator()))
          return false; 
      } 
      // the service compares a column with values, not with another column or an expression (a QueryExpression with one value)
      if (!(comparison.getLeft() instanceof ColumnReference) || !isTableColumn((ColumnReference) comparison.getLeft())
          || comparison.getRight() instanceof ColumnReference || super.isUnsupportedValue(comparison.getRight())
          || isQueryExpression() && comparison.getRight() instanceof CompositeNode)
        return false; 
    } 
    // Only non-comparisons and comparisons that passed every test reach the base rules; the right
    // side was judged by the base isUnsupportedValue, not this class's override.
    return super.visitValue(expression);
  }
  
  /**
   * Treats every function expression as supported; other values keep the base rule.
   */
  @Override
  protected boolean isUnsupportedValue(ValueExpression expression) {
    if (expression instanceof FunctionExpression) {
      FunctionExpression function = (FunctionExpression)expression;
      return false;
    } 
    return super.isUnsupportedValue(expression);
  }
  
  /**
   * Pushes a table column, or a single-argument function over one; QueryExpression mode refuses
   * every function. On a CoreConnection a combine-key column is refused. When there is no version
   * value, or isVersionBelow reports one below 8, MAX, MIN, AVG and SUM need a DataSourceDataType
   * of integer, float, money, bigint or decimal. Example: below 8, SUM over a string column is
   * refused and SUM over money goes to the base rules.
   */
  @Override
  protected boolean visitColumnExpression(ColumnExpression expression) {
    if (expression instanceof FunctionExpression && isQueryExpression())
      return false; 
    // the service gives the values of the table's columns and aggregates of them, not literals
    ValueExpression item = expression instanceof FunctionExpression && ((FunctionExpression)expression).getArguments().size() == 1
        ? ((FunctionExpression)expression).getArguments().get(0) : expression;
    if (!(item instanceof ColumnReference) || !isTableColumn((ColumnReference)item))
      return false; 
    if (expression instanceof FunctionExpression) {
      FunctionExpression function = (FunctionExpression)expression;
      String name = function.getName();
      ExpressionList<ValueExpression> args = function.getArguments();
      if (args.size() != 1)
        return super.visitColumnExpression(expression); 
      // Read before any load; when metadata has to be loaded the version is read again, and if
      // still empty the metadata is reloaded and the version read once more. A load failure is
      // ignored.
      String version = this.connection.getSetting("_persist_serverversion");
      boolean clientSide = false;
      if (!(this.connection instanceof CoreConnection))
        return super.visitColumnExpression(expression); 
      if (this.tableMetadata == null)
        try {
          CoreConnection cConn = (CoreConnection)this.connection;
          this.tableMetadata = cConn.loadTableMetadata(this.queryContext);
          version = this.connection.getSetting("_persist_serverversion");
          if (StringUtils.isEmpty(version)) {
            cConn.reloadMetadata();
            version = this.connection.getSetting("_persist_serverversion");
          } 
        } catch (Exception exception) {} 
      ValueExpression arg = args.get(0);
      if (arg instanceof ColumnReference) {
        ColumnReference column = (ColumnReference)arg;
        TableName tbl = column.getTable();
        if (tbl == null)
          tbl = this.environment.getContext().getSettings().getDefaultTable(); 
        String type = null;
        boolean isCombineKey = false;
        // Type and combine-key flag come only from loaded metadata for the column's table; a
        // lookup error leaves them unset.
        if (this.tableMetadata != null && tbl != null && tbl.getName() != null && this.tableMetadata
          .containsKey(tbl.getName().toLowerCase())) {
          ColumnFilter tableFilter = this.tableMetadata.get(tbl.getName().toLowerCase());
          try {
            type = tableFilter.getProperty(column.getName(), "DataSourceDataType");
            if (!StringUtils.isEmpty(tableFilter.getProperty(column.getName(), "extracombinekey")))
              isCombineKey = true; 
          } catch (ConnectorException2 connectorException2) {}
        } 
        if (isCombineKey)
          return false; 
        // Otherwise aggregates over any type follow the base rules.
        if (version != null && !CrmDeleteExecutor.isVersionBelow(version, 8))
          return super.visitColumnExpression(expression); 
        if (StringUtils.equalsSafe(name, "MAX") || 
          StringUtils.equalsSafe(name, "MIN") || 
          StringUtils.equalsSafe(name, "AVG") || 
          StringUtils.equalsSafe(name, "SUM")) {
          if (!StringUtils.equalsSafe(type, "integer") && 
            !StringUtils.equalsSafe(type, "float") && 
            !StringUtils.equalsSafe(type, "money") && 
            !StringUtils.equalsSafe(type, "bigint") && 
            !StringUtils.equalsSafe(type, "decimal"))
            return false; 
        } else {
          return super.visitColumnExpression(expression);
        } 
      } else {
        return super.visitColumnExpression(expression);
      } 
    } 
    return super.visitColumnExpression(expression);
  }
  
  @Override
  protected boolean visitOrderItem(OrderItem item) {
    // Only plain column references are ordered remotely; any other ORDER BY item is refused.
    if (!(item.getExpression() instanceof ColumnReference))
      return false; 
    return super.visitOrderItem(item);
  }
  
  /**
   * Rejects a table whose info carries FetchXML, any derived table, and a table named NativeQuery;
   * a table whose info lacks a logical name also switches scriptTable on.
   */
  @Override
  protected boolean visitTableName(TableName table) {
    // a view runs its own FetchXML, in a join or alone: the engine filters and projects its rows
    if (!table.isDerived()) {
      TableInfo tableInfo = null;
      try {
        tableInfo = ConnectionHelper.listTableInfo(this.connection, table.getCatalog(), table.getSchema(), table.getName(), true, false);
      } catch (ConnectorException2 connectorException2) {
        // a table that the lookup does not list (DUAL, a local view) is no error here; any other failure (sign-in, token store) is
        if (!"ListTables".equals(connectorException2.getCode())) throw connectorException2;
      }
      this.scriptTable |= tableInfo != null && StringUtils.isEmpty(tableInfo.getAttribute(AttributeNames.logicalName));
      if (tableInfo != null && 
        !StringUtils.isEmpty(tableInfo.getAttribute(AttributeNames.fetchXml))) {
        reject(table);
        return false;
      } 
    } 
    // Derived tables skip the lookup above, so every one of them is rejected here.
    if (table.isDerived()) {
      reject(table);
      return false;
    } 
    if (StringUtils.equalsSafe(table.getName(), "NativeQuery")) {
      reject(table);
      return false;
    } 
    return true;
  }
  
  /**
   * Walks the join chain, comparing lower-cased names against the root table and every table
   * already seen, and returns true at the first repeat. Example: with root Account, joins to
   * contact and then ACCOUNT return true at ACCOUNT.
   */
  private boolean hasRepeatedTable(JoinDefinition join) {
    ArrayList<String> tables = new ArrayList<String>();
    tables.add(this.environment.getContext().getSettings().getRootName().
        toLowerCase());
    TableName tn;
    // Each step moves to the join on the current table; the loop ends when that is null.
    for (; join != null; join = tn.getJoin()) {
      tn = join.getTable();
      String table = tn.getName().toLowerCase();
      if (tables.contains(table))
        return true; 
      tables.add(table);
    } 
    return false;
  }
  
  private boolean isSpecialOperator(ComparisonOperator operator) {
    for (int x = 0; x < SPECIAL_OPERATORS.length; x++) {
      if (operator == SPECIAL_OPERATORS[x])
        return true; 
    } 
    return false;
  }
}
