package ObroVo;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells whether a query can be merged into the joins of another one, and whether its FROM list
 * is a chain of comma separated table references.
 */
final class JoinDetector {

	private JoinDetector() {
	}

	/**
	 * True when the select list stands in the way of a merge: it aggregates rows or reads
	 * columns of more than one table.
	 */
	public static boolean detect(ExpressionList<ColumnExpression> selectList) {
		Set<String> tables = new HashSet<String>();
		for (ColumnExpression item : selectList) {
			if (item.isAggregate())
				return true;
			if (item.getTable() != null)
				tables.add(item.getTable().getAliasOrName().toLowerCase());
		}
		return tables.size() > 1;
	}

	/**
	 * True when the FROM clause lists more than one table reference (FROM a, b ...).
	 */
	public static boolean isJoinChain(QueryExpression2 select) {
		return select.getTables().size() > 1;
	}
}
