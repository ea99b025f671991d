package ObroVo;

import java.util.IdentityHashMap;

/**
 * Collects table references into a list as a MatchRule decides: each reference reached is
 * classified (MatchContext); the rule's merge result is added for a reference that it matches,
 * and the walk goes into a nested reference or a derived table only when the rule accepts it.
 * The references joined to a reached one are always reached. Hand it to TableName.accept.
 */
final class TableSourceWalker implements StatementVisitor2 {
	private final ExpressionList<TableName> tables;
	private final MatchRule rule;
	private final IdentityHashMap<Object, Object> reached = new IdentityHashMap<Object, Object>();

	public TableSourceWalker(ExpressionList<TableName> tables, MatchRule rule) {
		this.tables = tables;
		this.rule = rule;
	}

	public void visit(TableName table) {
		if (!reached.containsKey(table))
			walk(table);
	}

	private void walk(TableName table) {
		for (TableName current = table; current != null; current = current.hasJoin() ? current.getJoin().getTable() : null) {
			reached.put(current, current);
			MatchContext kind = MatchContext.of(current);
			if (rule.matches(current, kind))
				tables.add(rule.merge(current, kind));
			boolean enter = rule.accepts(current, kind);
			if (current.isNested()) {
				if (enter)
					walk(current.getNested());
				else
					skip(current.getNested());
			}
			if (current.isDerived()) {
				for (TableName inner : current.getSubquery().getTables()) {
					if (enter)
						walk(inner);
					else
						skip(inner);
				}
			}
		}
	}

	/**
	 * Marks the references of a part that is not walked, so that the visits of TableName.accept
	 * leave them out.
	 */
	private void skip(TableName table) {
		for (TableName current = table; current != null; current = current.hasJoin() ? current.getJoin().getTable() : null) {
			reached.put(current, current);
			if (current.isNested())
				skip(current.getNested());
			if (current.isDerived()) {
				for (TableName inner : current.getSubquery().getTables())
					skip(inner);
			}
		}
	}

	public void visit(JoinQueryExpression join) {
	}

	public void visit(ColumnExpression columnReference) {
	}

	public void visit(AbstractTask column) {
	}

	public void visit(QueryExpressionNode select) {
	}
}
