package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the join rewriters: joining two table references into one join chain, replacing the
 * nodes of an expression tree (to move column references to another table) and telling whether a
 * condition reads only given tables.
 */
final class JoinBuilder {

	private JoinBuilder() {
	}

	/**
	 * The chain of the left reference followed by the right one, joined by the type and the
	 * condition (null for none). A reference to be nested is first wrapped as "( ... )". The
	 * left reference is copied; its chain keeps its own joins and gets the new one at its end.
	 */
	public static TableName join(TableName left, TableName right, JoinType type, boolean nestLeft, boolean nestRight,
			AbstractTask condition) {
		TableName head = nestLeft ? new TableName(null, (TableName) left.clone()) : (TableName) left.clone();
		TableName joined = nestRight ? new TableName(null, right) : right;
		TableName last = head;
		while (last.hasJoin())
			last = last.getJoin().getTable();
		last.setJoin(new JoinDefinition(type, joined, condition));
		return head;
	}

	/**
	 * The expression with every node that the replacer accepts replaced by the replacer's
	 * result; nodes that are not accepted are searched for their operands. The nodes of a
	 * sub-query are not searched. Unchanged parts of the tree are kept, changed ones rebuilt.
	 */
	public static ValueExpression replaceAliases(ValueExpression expression, ValueExpression parent, NodeReplacer replacer) {
		if (expression == null)
			return null;
		if (replacer.accepts(expression, parent))
			return replacer.replace(expression, parent);
		if (expression instanceof FunctionExpression) {
			FunctionExpression function = (FunctionExpression) expression;
			ExpressionList<ValueExpression> arguments = new ExpressionList<ValueExpression>();
			boolean changed = false;
			for (ValueExpression argument : function.getArguments()) {
				ValueExpression replaced = replaceAliases(argument, function, replacer);
				changed |= replaced != argument;
				arguments.add(replaced);
			}
			return changed ? new FunctionExpression(function.getName(), function.getAlias(), arguments, function.isResolved(),
					function.getOptions()) : function;
		}
		if (expression instanceof ExpressionWrapper) {
			ExpressionWrapper wrapper = (ExpressionWrapper) expression;
			ValueExpression replaced = replaceAliases(wrapper.getSource(), wrapper, replacer);
			if (replaced == wrapper.getSource() || !(replaced instanceof NestedExpression))
				return wrapper;
			return wrapper.hasAlias() ? new ExpressionWrapper(wrapper.getAlias(), (NestedExpression) replaced)
					: new ExpressionWrapper((NestedExpression) replaced);
		}
		if (expression instanceof ColumnReference && ((ColumnReference) expression).getValueExpression() != null) {
			ColumnReference column = (ColumnReference) expression;
			ValueExpression replaced = replaceAliases(column.getValueExpression(), column, replacer);
			return replaced == column.getValueExpression() ? column
					: new ColumnReference(column.getTable(), column.getName(), column.getAlias(), replaced);
		}
		if (expression instanceof BinaryExpression) {
			BinaryExpression operation = (BinaryExpression) expression;
			ValueExpression left = replaceAliases(operation.getLeft(), operation, replacer);
			ValueExpression right = replaceAliases(operation.getRight(), operation, replacer);
			return left == operation.getLeft() && right == operation.getRight() ? operation
					: new BinaryExpression(operation.getOperator(), left, right);
		}
		if (expression instanceof CompositeNode) {
			ValueExpression[] children = ((CompositeNode) expression).getChildren();
			ValueExpression[] replaced = new ValueExpression[children.length];
			boolean changed = false;
			for (int i = 0; i < children.length; i++) {
				replaced[i] = replaceAliases(children[i], expression, replacer);
				changed |= replaced[i] != children[i];
			}
			return changed ? new CompositeNode(replaced) : expression;
		}
		if (expression instanceof ComparisonCondition) {
			ComparisonCondition comparison = (ComparisonCondition) expression;
			ValueExpression left = replaceAliases(comparison.getLeft(), comparison, replacer);
			ValueExpression right = replaceAliases(comparison.getRight(), comparison, replacer);
			return left == comparison.getLeft() && right == comparison.getRight() ? comparison
					: comparison.withOperands(left, right);
		}
		if (expression instanceof LogicalFilter) {
			LogicalFilter logical = (LogicalFilter) expression;
			ValueExpression left = replaceAliases(logical.getLeft(), logical, replacer);
			ValueExpression right = replaceAliases(logical.getRight(), logical, replacer);
			return left == logical.getLeft() && right == logical.getRight() ? logical
					: new LogicalFilter(left, logical.getOperator(), right);
		}
		if (expression instanceof NegatedComparison) {
			AbstractTask inner = ((NegatedComparison) expression).getCondition();
			ValueExpression replaced = replaceAliases(inner, expression, replacer);
			return replaced == inner ? expression : new NegatedComparison(replaced);
		}
		return expression;
	}

	/**
	 * True when the condition reads columns and every column it reads with a table prefix
	 * belongs to one of the table references (by alias or name).
	 */
	public static boolean referencesOnly(AbstractTask condition, ExpressionList tables) {
		if (condition == null)
			return false;
		List<ColumnExpression> columns = ExpressionColumnCollector.collectColumns(condition);
		if (columns.isEmpty())
			return false;
		for (ColumnExpression column : columns) {
			if (column.getTable() == null)
				continue;
			String prefix = column.getTable().getAliasOrName();
			boolean found = false;
			for (Object item : tables) {
				TableName table = (TableName) item;
				if (StringUtils.equalsIgnoreCase(prefix, table.getAlias()) || StringUtils.equalsIgnoreCase(prefix, table.getName())) {
					found = true;
					break;
				}
			}
			if (!found)
				return false;
		}
		return true;
	}

	/**
	 * The operands of the AND chain of a condition, in order; the condition itself when it is
	 * no AND. Empty for null.
	 */
	public static List<AbstractTask> conjuncts(AbstractTask condition) {
		List<AbstractTask> list = new ArrayList<AbstractTask>();
		addConjuncts(condition, list);
		return list;
	}

	private static void addConjuncts(ValueExpression condition, List<AbstractTask> list) {
		if (condition instanceof LogicalFilter && ((LogicalFilter) condition).getOperator() == LogicalOperator.And) {
			addConjuncts(((LogicalFilter) condition).getLeft(), list);
			addConjuncts(((LogicalFilter) condition).getRight(), list);
		} else if (condition instanceof AbstractTask) {
			list.add((AbstractTask) condition);
		}
	}

	/**
	 * The AND of the conditions, null for none.
	 */
	public static AbstractTask and(List<AbstractTask> conditions) {
		AbstractTask result = null;
		for (AbstractTask condition : conditions)
			result = result == null ? condition : new LogicalFilter(result, LogicalOperator.And, condition);
		return result;
	}

	/**
	 * The alias or name of the table references that the condition reads with a table prefix,
	 * in lower case.
	 */
	public static List<String> prefixes(ValueExpression condition) {
		List<String> prefixes = new ArrayList<String>();
		if (!(condition instanceof AbstractTask))
			return prefixes;
		for (ColumnExpression column : ExpressionColumnCollector.collectColumns((AbstractTask) condition)) {
			if (column.getTable() != null && !prefixes.contains(column.getTable().getAliasOrName().toLowerCase()))
				prefixes.add(column.getTable().getAliasOrName().toLowerCase());
		}
		return prefixes;
	}

	/**
	 * The sub-queries that the condition compares with (IN, quantified comparisons) or tests
	 * (EXISTS), through AND, OR and NOT; the sub-queries inside them are not included.
	 */
	public static List<QueryExpressionNode> subqueries(AbstractTask condition) {
		List<QueryExpressionNode> list = new ArrayList<QueryExpressionNode>();
		addSubqueries(condition, list);
		return list;
	}

	private static void addSubqueries(ValueExpression condition, List<QueryExpressionNode> list) {
		if (condition instanceof LogicalFilter) {
			addSubqueries(((LogicalFilter) condition).getLeft(), list);
			addSubqueries(((LogicalFilter) condition).getRight(), list);
		} else if (condition instanceof NegatedComparison) {
			addSubqueries(((NegatedComparison) condition).getCondition(), list);
		} else if (condition instanceof ExistsPredicate) {
			list.add(((ExistsPredicate) condition).getSubquery());
		} else if (condition instanceof ComparisonCondition && ((ComparisonCondition) condition).getSubquery() != null) {
			list.add(((ComparisonCondition) condition).getSubquery());
		}
	}
}
