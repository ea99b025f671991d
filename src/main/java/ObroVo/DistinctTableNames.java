/*
 * Computes, once per instance, the distinct catalog-or-schema names of the tables in a query's
 * FROM clause, and returns the cached array on later calls.
 */
package ObroVo;

import java.util.ArrayList;

/**
 * The distinct catalog (or, without catalog, schema) names of the tables referenced in the query.
 */
final class DistinctTableNames
{
	private QueryExpression source;
	private String[] cachedNames;

	public DistinctTableNames(QueryExpression source) {
		this.source = source;
	}

	public String[] getNames() {
		if (cachedNames != null) {
			return cachedNames;
		}
		// An empty result is cached as well, so the query is never examined twice.
		cachedNames = loadDistinctNames(source);
		return cachedNames;
	}

	/**
	 * Collects the distinct catalog or schema names of the tables referenced in the from clause.
	 */
	private static String[] loadDistinctNames(QueryExpression source) {
		if(source.getSelect() == null) {
			return new String[]{};
		}
		ExpressionList<TableName> tables = new ExpressionList<TableName>();
		try {
			// Failures while collecting tables are swallowed and yield an empty array.
			tables = TableUtil.collectTables(source.getSelect(), new TableFilter());
		} catch (Exception ex) {
			// ignored, an empty result is returned below
		}
		if(tables.size() == 0) {
			return new String[]{};
		}
		ArrayList<String> tableNames = new ArrayList<String>();
		for(TableName t : tables ){
			// Each table contributes its catalog when set, otherwise its schema. Duplicates are
			// detected with StringUtils.equalsIgnoreCase, and the first spelling seen is kept.
			String tableName = (t.getCatalog() != null) ? t.getCatalog() : t.getSchema();
			boolean contains = false;
			for(String s : tableNames) {
				if(StringUtils.equalsIgnoreCase(s, tableName)) {
					contains = true;
					break;
				}
			}
			if(!contains) {
				tableNames.add(tableName);
			}
		}
		return tableNames.toArray(new String[]{});
	}

	static class TableFilter implements MatchRule {
		@Override
		public TableName merge(TableName oldTable, MatchContext tableType) {
			// Copies catalog, schema, name and alias into a new TableName.
			return new TableName(oldTable.getCatalog(), oldTable.getSchema(), oldTable.getName(), oldTable.getAlias());
		}

		@Override
		public boolean matches(TableName table, MatchContext tableType) {
			// Only simple tables that name a schema or a catalog pass this rule.
			return MatchContext.SimpleTable == tableType && (table.getSchema() != null || table.getCatalog() != null);
		}

		@Override
		public boolean accepts(TableName table, MatchContext tableType) {
			return true;
		}
	}
}
