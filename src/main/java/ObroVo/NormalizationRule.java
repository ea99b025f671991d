package ObroVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Base of the rules that QueryNormalizer applies to a statement, one rule per RuleKind. A rule
 * is built on the schema source that describes the tables and on the list that collects the
 * errors of the normalization. normalize applies the rule when isApplicable accepts the
 * statement; a failure is added to the error list instead of being thrown, so that the other
 * rules still run. The helpers find the SELECT nodes and table references that rules work on.
 */
abstract class NormalizationRule {
	protected final RuleKind kind;
	protected final SchemaSource schema;
	protected final List<Exception> errors;

	protected NormalizationRule(RuleKind kind, SchemaSource schema, List<Exception> errors) {
		this.kind = kind;
		this.schema = schema;
		this.errors = errors == null ? new ArrayList<Exception>() : errors;
	}

	/**
	 * The name of the rule, the name of its kind.
	 */
	public String getName() {
		return kind.name();
	}

	/**
	 * Applies the rule to the statement when it fits it.
	 */
	public void normalize(JoinQueryExpression statement) {
		if (statement == null)
			return;
		try {
			if (isApplicable(statement))
				apply(statement);
		} catch (Exception e) {
			errors.add(e);
		}
	}

	/**
	 * Rewrites the statement in place.
	 */
	protected abstract void apply(JoinQueryExpression statement) throws Exception;

	/**
	 * True when the rule can rewrite the statement.
	 */
	protected abstract boolean isApplicable(JoinQueryExpression statement);

	/**
	 * True for a query: a SELECT or a combination of SELECTs.
	 */
	protected boolean canApply(JoinQueryExpression statement) {
		return statement instanceof QueryExpressionNode;
	}

	/**
	 * True for a SELECT that reads one table reference without joins.
	 */
	protected boolean isSingleQuery(JoinQueryExpression statement) {
		return statement instanceof QueryExpression2 && !statement.isMultiTable();
	}

	/**
	 * True for a SELECT that reads several table references, joined or listed.
	 */
	protected boolean isJoinQuery(JoinQueryExpression statement) {
		return statement instanceof QueryExpression2 && statement.isMultiTable();
	}

	/**
	 * True when a SELECT of the statement, or one nested in it, lists more than one table
	 * reference in its FROM clause (FROM a, b).
	 */
	protected boolean containsImplicitJoin(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			if (select.getTables().size() > 1)
				return true;
		}
		return false;
	}

	/**
	 * True when a SELECT of the statement, or one nested in it, reads a nested reference
	 * "( a JOIN b ) alias".
	 */
	protected boolean hasNestedJoin(JoinQueryExpression statement) {
		for (QueryExpression2 select : selectsOf(statement)) {
			for (TableName table : tableRefs(select)) {
				if (table.isNested())
					return true;
			}
		}
		return false;
	}

	/**
	 * The SELECT nodes of the statement and of the queries nested in it (derived tables,
	 * sub-queries, the branches of a UNION), the innermost first.
	 */
	protected static List<QueryExpression2> selectsOf(JoinQueryExpression statement) {
		final List<QueryExpression2> selects = new ArrayList<QueryExpression2>();
		if (statement == null)
			return selects;
		try {
			statement.accept(new StatementVisitor2() {
				public void visit(TableName table) {
				}

				public void visit(JoinQueryExpression join) {
				}

				public void visit(ColumnExpression columnReference) {
				}

				public void visit(AbstractTask column) {
				}

				public void visit(QueryExpressionNode select) {
					if (select instanceof QueryExpression2 && !selects.contains(select))
						selects.add((QueryExpression2) select);
				}
			});
		} catch (Exception e) {
			// the visitor itself does not fail
		}
		Collections.reverse(selects);
		return selects;
	}

	/**
	 * The table references of the FROM clause of a SELECT: each entry of the list, the references
	 * joined to it and the references inside nested ones; the tables of derived tables are not
	 * included.
	 */
	protected static List<TableName> tableRefs(QueryExpressionNode select) {
		List<TableName> tables = new ArrayList<TableName>();
		for (TableName table : select.getTables())
			addTableRefs(table, tables);
		return tables;
	}

	private static void addTableRefs(TableName table, List<TableName> tables) {
		for (TableName current = table; current != null; current = current.hasJoin() ? current.getJoin().getTable() : null) {
			tables.add(current);
			if (current.isNested())
				addTableRefs(current.getNested(), tables);
		}
	}

	/**
	 * Rewrites the conditions of the statement and of the queries nested in it: the WHERE of the
	 * statement, and the WHERE, HAVING and join conditions of every SELECT. A WHERE or HAVING
	 * rewritten to null is dropped; a join condition rewritten to null becomes always true.
	 */
	protected static void rewriteConditions(JoinQueryExpression statement, UnaryOperator<AbstractTask> rewrite) {
		if (!(statement instanceof QueryExpressionNode) && statement.getWhere() != null)
			statement.setWhere(rewrite.apply(statement.getWhere()));
		for (QueryExpression2 select : selectsOf(statement)) {
			if (select.getWhere() != null)
				select.setWhere(rewrite.apply(select.getWhere()));
			if (select.getHaving() != null)
				select.setHaving(rewrite.apply(select.getHaving()));
			for (JoinDefinition join : select.getJoins()) {
				if (join.getCondition() != null) {
					AbstractTask condition = rewrite.apply(join.getCondition());
					join.setCondition(condition == null ? new ConstantPredicate(true) : condition);
				}
			}
		}
	}

	/**
	 * Replaces the table references of the FROM clause of a SELECT, those joined to others and
	 * those inside nested references included: each one is handed to the function, and a result
	 * that differs takes the place of the reference, keeping its join.
	 */
	protected static void replaceTableRefs(QueryExpressionNode select, UnaryOperator<TableName> replace) {
		ExpressionList<TableName> tables = new ExpressionList<TableName>();
		for (TableName table : select.getTables())
			tables.add(replaceChain(table, replace));
		select.setTables(tables);
	}

	private static TableName replaceChain(TableName table, UnaryOperator<TableName> replace) {
		TableName result = replace.apply(table);
		if (result != table && !result.hasJoin())
			result.setJoin(table.getJoin());
		if (result.isNested()) {
			TableName inner = replaceChain(result.getNested(), replace);
			if (inner != result.getNested()) {
				TableName nested = new TableName(result.getAlias(), inner);
				nested.setPivot(result.getPivot());
				nested.setJoin(result.getJoin());
				result = nested;
			}
		}
		if (result.hasJoin())
			result.getJoin().setTable(replaceChain(result.getJoin().getTable(), replace));
		return result;
	}

	/**
	 * A named table reference with another catalog, schema and name; the alias, function
	 * arguments, pivot and join are kept.
	 */
	protected static TableName renamed(TableName table, String catalog, String schema, String name) {
		TableName copy = new TableName(catalog, schema, name, table.getAlias(), table.getFunctionArguments());
		copy.setPivot(table.getPivot());
		copy.setJoin(table.getJoin());
		return copy;
	}
}
