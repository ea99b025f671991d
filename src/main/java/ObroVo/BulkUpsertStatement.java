/*
 * Configures an insert-or-update statement. prepare resolves the target and builds output only
 * when it is requested, and validate adds an upsert capability check after the base checks. The
 * source table is the FROM of the query's select when one exists.
 */
package ObroVo;

class BulkUpsertStatement extends WriteStatement
{
	@Override
	protected void prepare() throws Exception
	{
		resolveTarget();

		if (hasOutput())
			this.output = this.buildOutput();
	}

	/**
	 * Throws when an upsert is requested that the provider does not support.
	 */
	@Override
	protected void validate() throws Exception
	{
		super.validate();
		// The check applies only when the query has a select; an upsert without one passes even
		// when capability 8 is missing.
		if (this.upsert && !this.provider.supports(8)
			&& this.query.getSelect() != null)
		{
			throw Messages.create("UpsertStatement", "The provider does not allow the \"{0}\" operation.",
					new Object[] { "UPSERT" });
		}
	}

	/**
	 * Uses bulk upsert when the table allows it and the batch operation mode
	 * is not General.
	 */
	@Override
	protected boolean useBulkUpsert()
	{
		// The General comparison ignores case, so a mode of general also turns bulk upsert off.
		return StringUtils.contains(this.provider.getTableCapabilities(this.query.getTableName()), "BULK_UPSERT")
			&& !StringUtils.equalsIgnoreCase("General",
					this.provider.getOption(ProviderOption.BatchOperationMode));
	}

	@Override
	protected int executeNative(SchemaSource things, JoinQueryExpression res) throws Exception
	{
		return 0;
	}

	@Override
	protected boolean hasSourceTable()
	{
		return this.query != null
			&& this.query.getSelect() != null
			&& this.query.getSelect().getFrom() != null;
	}

	@Override
	protected TableName getSourceTable()
	{
		// Returns null when the query, its select or the select's FROM is missing, matching
		// hasSourceTable.
		return this.query != null
			&& this.query.getSelect() != null
			&& this.query.getSelect().getFrom() != null ? this.query.getSelect().getFrom()
			: null;
	}

	@Override
	protected String buildColumns(ExpressionList<ColumnExpression> result) throws Exception
	{
		return null;
	}

	@Override
	protected String buildAssignments(ExpressionList<ColumnExpression> cols, ColumnMetadata[] wheres) throws Exception
	{
		return null;
	}

	@Override
	protected String buildValues(ExpressionList<ColumnExpression> exp) throws Exception
	{
		return null;
	}
}
