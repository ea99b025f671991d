package ObroVo;

import java.util.List;

/**
 * Annotates the named tables of the statement with the catalog and schema they are read from:
 * a table reference without catalog or schema gets the ones of the schema source. The references
 * keep their alias, or get their name as alias, so that column prefixes stay valid.
 */
final class AnnotateTableNameRule extends NormalizationRule {

	public AnnotateTableNameRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.AnnotateTableName, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return schema != null && (schema.getCatalog() != null || schema.getSchema() != null);
	}

	@Override
	protected void apply(JoinQueryExpression statement) {
		if (!(statement instanceof QueryExpressionNode) && statement.getTable() != null && MatchContext.of(statement.getTable()) == MatchContext.SimpleTable)
			statement.setTable(annotate(statement.getTable()));
		for (QueryExpression2 select : selectsOf(statement))
			replaceTableRefs(select, this::annotate);
	}

	private TableName annotate(TableName table) {
		if (table.isDerived() || table.isNested() || table.getName() == null || table.getName().length() == 0)
			return table;
		String catalog = table.getCatalog() == null ? schema.getCatalog() : table.getCatalog();
		String owner = table.getSchema() == null ? schema.getSchema() : table.getSchema();
		if (StringUtils.equals(catalog, table.getCatalog()) && StringUtils.equals(owner, table.getSchema()))
			return table;
		TableName annotated = renamed(table, catalog, owner, table.getName());
		if (!annotated.hasAlias())
			annotated.setAlias(table.getName());
		return annotated;
	}
}
