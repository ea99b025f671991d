package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the statement rewriters that the normalization rules run. A rewriter is built on the
 * rewriter that runs after it (null for none) and on the list that collects the errors; visit
 * rewrites one statement in place, reading the tables' metadata from the schema source. rewrite
 * runs the chain: this rewriter, then the next one, each failure going to the error list.
 */
public abstract class StatementVisitor {
	protected final StatementVisitor next;
	protected final List<Exception> errors;

	protected StatementVisitor(StatementVisitor next, List<Exception> errors) {
		this.next = next;
		this.errors = errors == null ? new ArrayList<Exception>() : errors;
	}

	/**
	 * Rewrites the statement in place.
	 */
	public abstract void visit(JoinQueryExpression statement, SchemaSource schema) throws Exception;

	/**
	 * Runs this rewriter and the ones chained after it on the statement.
	 */
	public void rewrite(JoinQueryExpression statement, SchemaSource schema) {
		if (statement == null)
			return;
		try {
			visit(statement, schema);
		} catch (Exception e) {
			errors.add(e);
		}
		if (next != null)
			next.rewrite(statement, schema);
	}
}
