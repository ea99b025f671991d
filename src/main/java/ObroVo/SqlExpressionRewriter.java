/*
 * Rewrites expression trees for a provider. Column and table references get the configured table
 * index through BaseJdbcDriver.applyTableIndex, and INDEXOF calls become INSTR minus one. Each
 * override handles its own case and passes everything else on to RowConverter.
 */
package ObroVo;

public class SqlExpressionRewriter extends RowConverter {
	// table index applied to table references
	private int tableIndex = -1;

	public SqlExpressionRewriter(BaseJdbcDriver provider, int level, boolean createReferences,
			boolean rewriteCaseInsensitiveReferences) {
		super(provider, createReferences, rewriteCaseInsensitiveReferences);
		// level becomes the table index; the two flags go unchanged to RowConverter.
		tableIndex = level;
	}

	@Override
	protected ColumnExpression rewriteExpression(ColumnExpression expr) throws Exception {
		// add table index in to column refs
		if (expr instanceof ColumnReference && expr.getTable() != null) {
			TableName indexedTable = BaseJdbcDriver.applyTableIndex(expr.getTable(), tableIndex);
			// This is an identity test: a new node is built only when applyTableIndex returned a
			// different TableName object.
			if (indexedTable != expr.getTable()) {
				// Tested first because this branch already knows expr is a ColumnReference. This
				// keeps an all-columns reference in its all-columns form.
				if (expr instanceof AllColumnsExpression) {
					expr = new AllColumnsExpression(indexedTable);
				} else {
					// keep the remaining name parts
					if (expr.hasValue()) {
						expr = new ColumnReference(indexedTable, expr.getName(), expr.getAlias(), expr.getValueExpression());
					} else {
						expr = new ColumnReference(indexedTable, expr.getName(), expr.getAlias());
					}
				}
			}
		} else if (expr instanceof FunctionExpression) {
			// INDEXOF is rewritten as INSTR(...) - 1
			FunctionExpression fx = (FunctionExpression) expr;
			if (StringUtils.equalsIgnoreCase(fx.getName(), "INDEXOF")) {
				FunctionExpression newFunc = new FunctionExpression("INSTR", fx.getAlias(), fx.getArguments(),
						fx.isResolved(), fx.getOptions());
				// Returns at once, so super.rewriteExpression never sees the INDEXOF node. The
				// subtracted 1 is a NUMBER parameter.
				return new ExpressionWrapper(
						new BinaryExpression(BinaryOperator.MINUS, newFunc, new ParameterInfo(DataType.NUMBER, "1")));
			}
		}

		return super.rewriteExpression(expr);
	}

	@Override
	protected TableName rewriteColumnRef(TableName ref) throws Exception {
		TableName indexedTable = BaseJdbcDriver.applyTableIndex(ref, tableIndex);
		if (indexedTable != ref)
			return super.rewriteColumnRef(indexedTable);

		return super.rewriteColumnRef(ref);
	}

	@Override
	protected ValueExpression translateValue(ValueExpression expr) throws Exception {
		if (expr instanceof FunctionExpression) {
			FunctionExpression fx = (FunctionExpression) expr;
			if (StringUtils.equalsIgnoreCase(fx.getName(), "INDEXOF")) {
				FunctionExpression newFunc = new FunctionExpression("INSTR", fx.getAlias(), fx.getArguments(),
						fx.isResolved(), fx.getOptions());
				// Same rewrite as in rewriteExpression, but returned bare, without an
				// ExpressionWrapper.
				return new BinaryExpression(BinaryOperator.MINUS, newFunc, new ParameterInfo(DataType.NUMBER, "1"));
			}
		}

		return super.translateValue(expr);
	}
}
