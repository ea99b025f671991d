package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites SQL statements that use SEMI or ANTI-SEMI joins, for example, EXISTS clause.
 *
 */
final class SemiJoinNormalizer extends StatementVisitor
{
	private final JoinType joinType;
	private final RuleKind semiJoinKind;
	private final AliasReplacerFactory aliasFactory = new AliasReplacerFactory();

	public SemiJoinNormalizer(RuleKind kind, StatementVisitor visitor, List<Exception> exceptions)
	{
		super(visitor, exceptions);

		JoinType type = JoinType.INNER;

		// correctly indicate the SEMI types
		if (kind == RuleKind.SemiAntiJoinIN || kind == RuleKind.SemiAntiJoinEXISTS)
		{
			type = JoinType.LEFT_SEMI;
		}

		this.joinType = type;
		this.semiJoinKind = kind;
	}

	/**
	 * Rewrites the table list of this query expression, normalizing JOINs
	 *
	 * @throws Exception
	 */
	@Override
	public void visit(JoinQueryExpression expr, SchemaSource metaProvider) throws Exception
	{
		// only process query expressions
		if (!(expr instanceof QueryExpressionNode))
			return;

		// process compound expressions via recursion
		if (expr instanceof CompoundQueryExpression)
		{
			visit(((CompoundQueryExpression) expr).getLeft(), metaProvider);
			visit(((CompoundQueryExpression) expr).getRight(), metaProvider);
		}
		else
		{
			// normalize all of the sub-parts of the SELECT statement
			// if replaced normally can return the new replacement object
			expr.accept(new ReplacingVisitor(this, errors,
					metaProvider));

			QueryExpression2 sel =  (QueryExpression2) expr;

			// get the required statement parts
			ExpressionList selectList = sel.getSelectList();
			AbstractTask selectWhere = sel.getWhere();
			TableName from = sel.getFrom();
			ExpressionList tableList = sel.getTables();

			TableName[] fromParam = new TableName[] { from };
			AbstractTask[] whereParam = new AbstractTask[] { selectWhere };
			ValueExpression[] onLeftParam = new ValueExpression[]{null, null};

			// rewrite the normalized clauses
			normalizePredicate(selectList, fromParam, whereParam, joinType, onLeftParam, metaProvider);

			// get the modified parts of the statement back
			from = fromParam[0];
			AbstractTask where = whereParam[0];

			// apply changes

			if (where != sel.getWhere())
			{
				where = (AbstractTask) JoinBuilder.replaceAliases(where, null, aliasFactory.forTable(new TableName(from.getAlias())));
			}

			tableList.set(0, from);
			sel.setTables(tableList);

			// set the modified WHERE clause
			sel.setWhere(where);

			// set the modified ON clauses
			if (null == sel.getOnLeft())
				sel.setOnLeft(onLeftParam[0]);
			if (null == sel.getOnRight())
				sel.setOnRight(onLeftParam[1]);
		}
	}

	private JoinType resolveJoinType(TableName left, ColumnReference leftCol, TableName right, ColumnReference rightCol, SchemaSource metaProvider, JoinType joinType)
	{
		if (metaProvider == null)
		{
			return joinType;
		}

		if (joinType != JoinType.LEFT_SEMI)
			return joinType;

		ArrayList leftColumn = findUniqueColumns(metaProvider, null, left.getSchema(), left.getTable());
		if (leftColumn == null || leftColumn.size() != 1)
			return joinType;

		ArrayList rightColumn = findUniqueColumns(metaProvider, null, right.getSchema(), right.getTable());
		if (rightColumn == null || rightColumn.size() != 1)
			return joinType;

		if (StringUtils.equalsIgnoreCase(leftCol.getColumnName(), ((ColumnMetadata) leftColumn.get(0)).getColumnName()) &&
			StringUtils.equalsIgnoreCase(rightCol.getColumnName(), ((ColumnMetadata) rightColumn.get(0)).getColumnName()))
			return JoinType.INNER;

		return joinType;
	}

	private JoinType resolveJoinTypeOf(ValueExpression condition, SchemaSource metaProvider, TableName left, TableName right, JoinType joinType)
	{
		if (condition instanceof ComparisonCondition)
		{
			ComparisonCondition pk = (ComparisonCondition) condition;
			if (pk.getOperator() == ComparisonOperator.EQUAL && pk.getLeft() instanceof ColumnReference
					&& pk.getRight() instanceof ColumnReference)
			{
				ColumnReference leftColumn = (ColumnReference) pk.getLeft();
				ColumnReference rightColumn = (ColumnReference) pk.getRight();
				if (leftColumn.getTable() != null && StringUtils.equalsIgnoreCase(leftColumn.getTable().getAlias(), right.getAlias()))
					return this.resolveJoinType(left, rightColumn, right, leftColumn, metaProvider, joinType);
				else
					return this.resolveJoinType(left, leftColumn, right, rightColumn, metaProvider, joinType);
			}
		}
		else if (condition instanceof LogicalFilter && ((LogicalFilter) condition).getOperator() == LogicalOperator.And)
		{
			ValueExpression leftCondition = ((LogicalFilter) condition).getLeft();
			ValueExpression rightCondition = ((LogicalFilter) condition).getRight();

			if (resolveJoinTypeOf(leftCondition, metaProvider, left, right, joinType) == JoinType.INNER)
				return JoinType.INNER;
			if (resolveJoinTypeOf(rightCondition, metaProvider, left, right, joinType) == JoinType.INNER)
				return JoinType.INNER;
		}
		return joinType;
	}

	private ArrayList<ColumnMetadata> findUniqueColumns(SchemaSource metaProvider, String catalog, String schema, String table)
	{
		ArrayList list = null;
		try
		{
			ColumnMetadata[] columns = metaProvider.getTables(catalog, schema, table);
			list = new ArrayList<ColumnMetadata>();
			for (ColumnMetadata column : columns)
			{
				if (column.isCurrency())
					list.add(column);
			}
		}
		catch (Exception e)
		{
		}
		return list;
	}

	private void normalizePredicate(ExpressionList<ColumnExpression> selectList, TableName[] table, AbstractTask[] where, JoinType joinType, ValueExpression[] onLeftParam, SchemaSource metaProvider) throws Exception
	{
		AbstractTask selectWhere = where[0];

		// if the WHERE clause is:
		// column IN (SELECT column FROM table) etc.
		// convert the WHERE clause into a JOIN
		if ((selectWhere instanceof RowSourceNode) || (selectWhere instanceof ComparisonCondition))
		{
			TableName from = table[0];
			ComparisonCondition pk = (ComparisonCondition) selectWhere;

			if (pk.getRight() instanceof MetadataRequest
					&& (semiJoinKind == RuleKind.SemiAntiJoinIN || semiJoinKind == RuleKind.CriteriaWithSubQuery))
			{
				// get right hand side query
				QueryExpressionNode right = ((MetadataRequest) pk.getRight()).getQuery();

				// check the statements are suitable to merge:
				// both sides must come from single tables and both compared values must be columns
				boolean suitable = !JoinDetector.detect(right.getSelectList()) && right.getGroupBy().size() == 0
					&& right.getFrom().isTable() && from.isTable()
					&& pk.getLeft() instanceof ColumnReference
					&& right.getSelectList().get(0) instanceof ColumnReference;

				if (!suitable)
				{
					throw MessageFormatter3.createException("Normalization No Support Exception", "Normalization is not supported for the SQL statement '{0}'.", new Object[] { right.toString() });
				}

				// rename the aliases
				// left aliases have to be forced
				// right aliases have to be suffixed

				String leftAlias = from.getAliasOrName();
				String rightAlias = right.getFrom().getAliasOrName();

				// if the aliases are the same, then rename the left and right aliases
				if (leftAlias.equals(rightAlias))
				{
					leftAlias += "1";
					rightAlias += "2";
				}

				TableName rightTable =
					new TableName(right.getFrom().getCatalog(), right.getFrom().getSchema(), right.getFrom().getTable(), rightAlias);

				TableName rewritedLeftTable = new TableName(
					from.getCatalog(), from.getSchema(), leftAlias, leftAlias);

				TableName rewritedRightTable = new TableName(
					rightTable.getCatalog(), from.getSchema(), rightAlias, rightAlias);

				// left column aliases need the replacement to be forced
				ComparisonCondition joinCondition = new ComparisonCondition(
						JoinBuilder.replaceAliases(pk.getLeft(), pk,
							aliasFactory.forTable(rewritedLeftTable)),
						ComparisonOperator.EQUAL, pk.isNegated(),
						JoinBuilder.replaceAliases((ValueExpression) right.getSelectList().get(0), null,
							aliasFactory.forTable(rewritedRightTable)));

				JoinType pdt = resolveJoinType(from, (ColumnReference) pk.getLeft(), right.getFrom(), (ColumnReference) right.getSelectList().get(0), metaProvider, joinType);

				JoinDefinition join = new JoinDefinition(pdt,
					rightTable, joinCondition);

				table[0] = from.withJoin(leftAlias, join);

				// get the where clause and filter it
				where[0] = (AbstractTask) JoinBuilder.replaceAliases(
					right.getWhere(), null,
					aliasFactory
						.forTable(rewritedRightTable));

				// copy the ON clauses
				onLeftParam[0] = right.getOnLeft();
				onLeftParam[1] = right.getOnRight();

				// update the SELECT parts to match the alias change
				for (int i = 0; i < selectList.size(); i++)
				{
					ColumnExpression eb = selectList.get(i);
					ColumnExpression rewritedEb = (ColumnExpression) JoinBuilder.replaceAliases(eb, null,
						aliasFactory.forTable(rewritedLeftTable));

					if (rewritedEb != eb)
					{
						// update the item
						selectList.set(i, rewritedEb);

					}
				}
			}
		}
		else if (selectWhere instanceof ExistsPredicate
				&& (semiJoinKind == RuleKind.SemiAntiJoinEXISTS || semiJoinKind == RuleKind.CriteriaWithSubQuery))
		{
			// e.g. SELECT * FROM Employee e WHERE EXISTS (SELECT j.id FROM Job j WHERE e.Job = j.id)
			// get the EXISTS part and process it
			QueryExpressionNode right = ((ExistsPredicate) selectWhere).getSubquery();

			// the subquery must come from a single table and its WHERE clause
			// is checked against both tables
			ExpressionList tables = new ExpressionList();
			TableName from = table[0];
			tables.add(new TableName(from.getTable(), from.getAlias()));
			tables.add(new TableName(right.getFrom().getTable(), right.getFrom().getAlias()));
			final boolean overlappingColumns = JoinBuilder.referencesOnly(right.getWhere(), tables);

			boolean ok =
				!JoinDetector.detect(right.getSelectList()) &&
				right.getGroupBy().size() == 0 &&
				right.getFrom().isTable() && overlappingColumns;

			if (ok)
			{
				JoinType pdt = resolveJoinTypeOf(right.getWhere(), metaProvider, from, right.getFrom(), joinType);
				table[0] = JoinBuilder.join(
					from, right.getFrom(), pdt, false, false, right.getWhere());
				where[0] = null;
			}
			else
			{
				throw MessageFormatter3.createException("Normalization No Support Exception", "Normalization is not supported for the SQL statement '{0}'.", new Object[] { right.toString() });
			}
		}
		else if (selectWhere instanceof LogicalFilter)
		{
			LogicalFilter pk1 = (LogicalFilter) selectWhere;
			ValueExpression p1 = pk1.getLeft();
			AbstractTask[] whereParam = new AbstractTask[] { (AbstractTask) p1 };
			ValueExpression p2 = pk1.getRight();
			AbstractTask[] whereParam2 = new AbstractTask[] { (AbstractTask) p2 };

			normalizePredicate(selectList, table, whereParam, joinType, onLeftParam, metaProvider);
			normalizePredicate(selectList, table, whereParam2, joinType, onLeftParam, metaProvider);

			AbstractTask newSelectWhere = null;
			if ((whereParam[0] != p1 || whereParam2[0] != p2) && whereParam[0] != null && whereParam2[0] != null)
			{
				LogicalFilter npk = new LogicalFilter(whereParam[0], pk1.getOperator(), whereParam2[0]);
				newSelectWhere = npk;
			}
			else if (whereParam[0] != null && whereParam2[0] == null)
			{
				newSelectWhere = whereParam[0];
			}
			else if (whereParam2[0] != null && whereParam[0] == null)
			{
				newSelectWhere = whereParam2[0];
			}

			if (whereParam[0] != p1 || whereParam2[0] != p2)
			{
				where[0] = newSelectWhere;
			}
		}
		else if (selectWhere instanceof NegatedComparison && joinType == JoinType.LEFT_SEMI)
		{
			//NOT SEMIJOIN ==> ANTISEMIJOIN
			NegatedComparison npk = (NegatedComparison) selectWhere;
			ValueExpression p = npk.getCondition();
			if (p instanceof AbstractTask)
			{
				AbstractTask[] whereParam = new AbstractTask[] { (AbstractTask) p };
				normalizePredicate(selectList, table, whereParam, JoinType.LEFT_ANTI, onLeftParam, metaProvider);
				if (whereParam[0] != p)
				{
					where[0] = whereParam[0];
				}
			}
		}
	}
}
