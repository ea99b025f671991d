package ObroVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Resolves table prefixes to aliases: a column reference whose prefix is the name of a table
 * that has an alias in the FROM clause of its query (or of an enclosing one) gets the alias as
 * prefix.
 */
final class TableAliasResolveRule extends NormalizationRule {

	public TableAliasResolveRule(SchemaSource schema, List<Exception> errors) {
		super(RuleKind.ResolveTableAlias, schema, errors);
	}

	@Override
	protected boolean isApplicable(JoinQueryExpression statement) {
		return canApply(statement);
	}

	@Override
	protected void apply(JoinQueryExpression statement) throws Exception {
		new QueryVisitor() {
			private final List<Map<String, String>> scopes = new ArrayList<Map<String, String>>();

			@Override
			public void visitStatement(JoinQueryExpression nested) throws Exception {
				Map<String, String> aliases = new HashMap<String, String>();
				if (nested instanceof QueryExpressionNode && !(nested instanceof CompoundQueryExpression)) {
					for (TableName table : tableRefs((QueryExpressionNode) nested)) {
						if (table.hasAlias() && table.getName() != null && !table.getAlias().equalsIgnoreCase(table.getName()))
							aliases.put(table.getName().toLowerCase(), table.getAlias());
					}
				}
				scopes.add(0, aliases);
				try {
					super.visitStatement(nested);
				} finally {
					scopes.remove(0);
				}
			}

			@Override
			protected ColumnExpression visitColumn(ColumnExpression column) throws Exception {
				ColumnExpression visited = super.visitColumn(column);
				if (visited instanceof ColumnReference && visited.getTable() != null && !visited.getTable().hasQualifier()) {
					String prefix = visited.getTable().getAliasOrName();
					for (Map<String, String> scope : scopes) {
						String alias = prefix == null ? null : scope.get(prefix.toLowerCase());
						if (alias != null)
							return new ColumnBuilder().expression(visited).table(new TableName(alias)).build();
					}
				}
				return visited;
			}
		}.visitStatement(statement);
	}
}
