package ObroVo;

/**
 * Rewrites a statement clause by clause: the table references, the select list (or the
 * assignments and columns of a data change), WHERE, GROUP BY, HAVING, ORDER BY, LIMIT and
 * OFFSET, the VALUES rows, and the queries nested in all of them. Every part passes through a
 * hook that returns the part to keep: the same node, a replacement or, for a column or a
 * condition, null to drop it. Subclasses override the hooks they need; clause tells which clause
 * the part belongs to and query which statement is being rewritten.
 */
public class QueryVisitor {
	protected QueryClause clause = QueryClause.NONE;
	protected JoinQueryExpression query;

	/**
	 * Rewrites the statement of the query expression in place.
	 */
	public void rewrite(QueryExpression expression) throws Exception {
		if (expression != null && expression.getStatement() != null)
			visitStatement(expression.getStatement());
	}

	/**
	 * Rewrites the clauses of a statement in place.
	 */
	public void visitStatement(JoinQueryExpression statement) throws Exception {
		if (statement == null)
			return;
		JoinQueryExpression outerQuery = query;
		QueryClause outerClause = clause;
		query = statement;
		try {
			if (statement instanceof CompoundQueryExpression) {
				visitStatement(((CompoundQueryExpression) statement).getLeft());
				visitStatement(((CompoundQueryExpression) statement).getRight());
			} else if (statement instanceof QueryExpressionNode) {
				visitSelect((QueryExpressionNode) statement);
			} else {
				clause = QueryClause.TABLE;
				if (statement.getTable() != null)
					statement.setTable(visitTableRef(statement.getTable()));
				clause = QueryClause.COLUMNS;
				if (isColumnList(statement.getColumns()))
					statement.setColumns(visitColumnList(statement.getColumns()));
				clause = QueryClause.CRITERIA;
				statement.setWhere(visitCondition(statement.getWhere()));
				visitDataChange(statement);
			}
		} finally {
			query = outerQuery;
			clause = outerClause;
		}
	}

	/**
	 * True for a list of column items; the column definitions of a DDL statement are none.
	 */
	private static boolean isColumnList(ExpressionList<?> columns) {
		if (columns == null)
			return false;
		for (Object column : columns) {
			if (!(column instanceof ColumnExpression))
				return false;
		}
		return true;
	}

	private void visitSelect(QueryExpressionNode select) throws Exception {
		clause = QueryClause.TABLE;
		select.setTables(visitTableList(select.getTables()));
		clause = QueryClause.COLUMNS;
		select.setColumns(visitColumnList(select.getColumns()));
		clause = QueryClause.CRITERIA;
		select.setWhere(visitCondition(select.getWhere()));
		clause = QueryClause.GROUPBY;
		ExpressionList<ValueExpression> groupBy = new ExpressionList<ValueExpression>();
		for (ValueExpression item : select.getGroupBy()) {
			ValueExpression visited = visitExpression(item);
			if (visited != null)
				groupBy.add(visited);
		}
		select.setGroupBy(groupBy);
		clause = QueryClause.HAVING;
		select.setHaving(visitCondition(select.getHaving()));
		clause = QueryClause.ORDERBY;
		ExpressionList<OrderItem> orderBy = new ExpressionList<OrderItem>();
		for (OrderItem item : select.getOrderBy()) {
			ValueExpression visited = visitExpression(item.getExpression());
			if (visited != null) {
				item.setExpression(visited);
				orderBy.add(item);
			}
		}
		select.setOrderBy(orderBy);
		clause = QueryClause.LIMIT;
		select.setLimit(visitExpression(select.getLimitClause()));
		clause = QueryClause.OFFSET;
		select.setOffset(visitExpression(select.getOffsetClause()));
	}

	private void visitDataChange(JoinQueryExpression statement) throws Exception {
		if (statement instanceof DataModificationQuery) {
			DataModificationQuery change = (DataModificationQuery) statement;
			clause = QueryClause.VALUES;
			for (ValueExpression[] row : change.getRows()) {
				for (int i = 0; i < row.length; i++)
					row[i] = visitExpression(row[i]);
			}
			visitNested(change.getSourceQuery());
		} else if (statement instanceof BinaryValue) {
			visitNested(((BinaryValue) statement).getSelect());
		} else if (statement instanceof AlterRequest) {
			visitNested(((AlterRequest) statement).getSelectQuery());
		}
	}

	/**
	 * Rewrites a query nested in the statement; the clause is restored afterwards.
	 */
	protected void visitNested(QueryExpressionNode nested) throws Exception {
		if (nested == null)
			return;
		QueryClause outerClause = clause;
		try {
			visitStatement(nested);
		} finally {
			clause = outerClause;
		}
	}

	/**
	 * Rewrites the entries of a FROM list; an entry rewritten to null is dropped.
	 */
	protected ExpressionList<TableName> visitTableList(ExpressionList<TableName> tables) throws Exception {
		ExpressionList<TableName> result = new ExpressionList<TableName>();
		boolean changed = false;
		for (TableName table : tables) {
			TableName visited = visitTableRef(table);
			changed |= visited != table;
			if (visited != null)
				result.add(visited);
		}
		return changed ? result : tables;
	}

	/**
	 * Rewrites a table reference: the query of a derived table, the reference inside a nested
	 * one, the arguments of a table-valued function and the join to the next reference.
	 */
	protected TableName visitTableRef(TableName table) throws Exception {
		if (table == null)
			return null;
		TableName result = table;
		if (table.isDerived())
			visitNested(table.getSubquery());
		if (table.isNested()) {
			TableName inner = visitTableRef(table.getNested());
			if (inner != table.getNested()) {
				result = new TableName(table.getAlias(), inner);
				result.setPivot(table.getPivot());
				result.setJoin(table.getJoin());
			}
		}
		if (table.isFunction()) {
			ExpressionList<ValueExpression> arguments = table.getFunctionArguments();
			for (int i = 0; i < arguments.size(); i++)
				arguments.set(i, visitExpression(arguments.get(i)));
		}
		JoinDefinition join = result.getJoin();
		if (join != null) {
			join.setCondition(visitCondition(join.getCondition()));
			join.setTable(visitTableRef(join.getTable()));
		}
		return result;
	}

	/**
	 * Rewrites the items of a select list or of a column list; an item rewritten to null is
	 * dropped, one rewritten to a value that is not a column is made a select item again.
	 */
	protected ExpressionList<ColumnExpression> visitColumnList(ExpressionList<ColumnExpression> columns) throws Exception {
		ExpressionList<ColumnExpression> result = new ExpressionList<ColumnExpression>();
		for (ColumnExpression column : columns) {
			ValueExpression visited = visitExpression(column);
			if (visited instanceof ColumnExpression)
				result.add((ColumnExpression) visited);
			else if (visited != null)
				result.add(asColumn(visited, column.hasAlias() ? column.getAlias() : column.getName()));
		}
		return result;
	}

	/**
	 * Rewrites a value: columns go to visitColumn, conditions to visitCondition, the query of a
	 * sub-query is rewritten in place and the operands of an operation are rewritten.
	 */
	protected ValueExpression visitExpression(ValueExpression expression) throws Exception {
		if (expression instanceof ColumnExpression)
			return visitColumn((ColumnExpression) expression);
		if (expression instanceof AbstractTask)
			return visitCondition((AbstractTask) expression);
		if (expression instanceof MetadataRequest) {
			visitNested(((MetadataRequest) expression).getQuery());
		} else if (expression instanceof BinaryExpression) {
			BinaryExpression operation = (BinaryExpression) expression;
			ValueExpression left = visitExpression(operation.getLeft());
			ValueExpression right = visitExpression(operation.getRight());
			if (left != operation.getLeft() || right != operation.getRight())
				return new BinaryExpression(operation.getOperator(), left, right);
		} else if (expression instanceof CompositeNode) {
			ValueExpression[] children = ((CompositeNode) expression).getChildren();
			ValueExpression[] visited = new ValueExpression[children.length];
			boolean changed = false;
			for (int i = 0; i < children.length; i++) {
				visited[i] = visitExpression(children[i]);
				changed |= visited[i] != children[i];
			}
			if (changed)
				return new CompositeNode(visited);
		}
		return expression;
	}

	/**
	 * Rewrites a column item: the arguments of a function call, the expression of a wrapped
	 * expression and the value assigned to a column.
	 */
	protected ColumnExpression visitColumn(ColumnExpression column) throws Exception {
		if (column instanceof FunctionExpression) {
			FunctionExpression function = (FunctionExpression) column;
			ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();
			boolean changed = false;
			for (ValueExpression argument : function.getArguments()) {
				ValueExpression visited = visitExpression(argument);
				changed |= visited != argument;
				arguments.add(visited);
			}
			if (changed)
				return new FunctionExpression(function.getName(), function.getAlias(), arguments, function.isResolved(), function.getOptions());
		} else if (column instanceof ExpressionWrapper) {
			ValueExpression source = ((ExpressionWrapper) column).getSource();
			ValueExpression visited = visitExpression(source);
			if (visited != source)
				return visited == null ? null : asColumn(visited, column.getAlias());
		} else if (column instanceof ColumnReference && column.getValueExpression() != null) {
			ValueExpression value = column.getValueExpression();
			ValueExpression visited = visitExpression(value);
			if (visited != value)
				return new ColumnReference(column.getTable(), column.getName(), column.getAlias(), visited);
		} else if (column instanceof NamedEntry && column.getValueExpression() instanceof MetadataRequest) {
			visitNested(((MetadataRequest) column.getValueExpression()).getQuery());
		}
		return column;
	}

	/**
	 * Rewrites a condition: both sides of AND/OR (a side rewritten to null drops out), the
	 * operands of a comparison (a comparison whose left operand is dropped is dropped), the
	 * condition of a NOT and the query of EXISTS.
	 */
	protected AbstractTask visitCondition(AbstractTask condition) throws Exception {
		if (condition instanceof LogicalFilter) {
			LogicalFilter logical = (LogicalFilter) condition;
			ValueExpression left = visitExpression(logical.getLeft());
			ValueExpression right = visitExpression(logical.getRight());
			if (left == logical.getLeft() && right == logical.getRight())
				return logical;
			if (left == null || right == null)
				return (AbstractTask) (left == null ? right : left);
			return new LogicalFilter(left, logical.getOperator(), right);
		}
		if (condition instanceof ComparisonCondition) {
			ComparisonCondition comparison = (ComparisonCondition) condition;
			ValueExpression left = visitExpression(comparison.getLeft());
			ValueExpression right = visitExpression(comparison.getRight());
			if (left == comparison.getLeft() && right == comparison.getRight())
				return comparison;
			if (left == null)
				return null;
			return comparison.withOperands(left, right);
		}
		if (condition instanceof NegatedComparison) {
			AbstractTask inner = ((NegatedComparison) condition).getCondition();
			ValueExpression visited = visitExpression(inner);
			if (visited == inner)
				return condition;
			return visited == null ? null : new NegatedComparison(visited);
		}
		if (condition instanceof ExistsPredicate)
			visitNested(((ExistsPredicate) condition).getSubquery());
		else if (condition instanceof ValueNode)
			visitNested(((ValueNode) condition).getValue());
		return condition;
	}

	/**
	 * The select item for a rewritten value: a column item named by the alias (as it is for a null
	 * alias), a literal or a wrapped expression named by the alias.
	 */
	protected static ColumnExpression asColumn(ValueExpression value, String alias) throws ConnectorException2 {
		if (value instanceof ColumnExpression) {
			ColumnExpression column = (ColumnExpression) value;
			if (alias == null || alias.equals(column.getAlias()))
				return column;
			return new ColumnBuilder().expression(column).alias(alias).build();
		}
		if (value instanceof ParameterInfo)
			return alias == null ? new LiteralExpression((ParameterInfo) value) : new LiteralExpression(alias, (ParameterInfo) value);
		if (value instanceof NestedExpression)
			return alias == null ? new ExpressionWrapper((NestedExpression) value) : new ExpressionWrapper(alias, (NestedExpression) value);
		throw new ConnectorException2("QueryVisitor", "The expression '" + value + "' cannot be a select list item.");
	}
}
