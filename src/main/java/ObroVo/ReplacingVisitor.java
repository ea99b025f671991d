package ObroVo;

import java.util.IdentityHashMap;
import java.util.List;

/**
 * Hands the queries nested in a statement (derived tables, sub-queries in conditions and in the
 * select list) to a statement rewriter, so that a rewriter that walks a statement with it also
 * rewrites the queries inside. The statement the walk starts at is left to the rewriter itself;
 * a nested query is rewritten once, together with the queries inside it, and a failure goes to
 * the error list.
 */
final class ReplacingVisitor implements StatementVisitor2 {
	private final StatementVisitor owner;
	private final List<Exception> errors;
	private final SchemaSource schema;
	private final IdentityHashMap<Object, Object> done = new IdentityHashMap<Object, Object>();
	private Object root;

	public ReplacingVisitor(StatementVisitor owner, List<Exception> errors, SchemaSource schema) {
		this.owner = owner;
		this.errors = errors;
		this.schema = schema;
	}

	public void visit(QueryExpressionNode select) throws ConnectorException2 {
		if (root == null) {
			root = select;
			return;
		}
		if (select == root || done.containsKey(select))
			return;
		try {
			owner.visit(select, schema);
		} catch (Exception e) {
			errors.add(e);
		}
		markNested(select);
	}

	public void visit(JoinQueryExpression join) {
		if (root == null)
			root = join;
	}

	public void visit(TableName table) {
	}

	public void visit(ColumnExpression columnReference) {
	}

	public void visit(AbstractTask column) {
	}

	/**
	 * Marks the query and the queries inside it as rewritten.
	 */
	private void markNested(QueryExpressionNode select) {
		done.put(select, select);
		try {
			select.accept(new StatementVisitor2() {
				public void visit(QueryExpressionNode inner) {
					done.put(inner, inner);
				}

				public void visit(JoinQueryExpression join) {
				}

				public void visit(TableName table) {
				}

				public void visit(ColumnExpression columnReference) {
				}

				public void visit(AbstractTask column) {
				}
			});
		} catch (Exception e) {
			errors.add(e);
		}
	}
}
