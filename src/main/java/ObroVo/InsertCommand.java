/*
 * Runs an INSERT statement through the connection by one of four execution paths. validate checks
 * the table, normalizes the statement and applies the optional column and value-type checks. It
 * then stores a batch mode, and createResult dispatches on it: one statement, a staging-table load
 * followed by INSERT ... SELECT, a batch handler fed one parameter set per row, or one execution
 * per row. When UpdateLastResultInfo is set, the single-statement path records its outcome rows in
 * the session's last-result table. Column metadata is fetched once and cached in columnInfos, and
 * is shared by validation and the multi-row paths.
 */
package ObroVo;

import java.io.InputStream;
import java.sql.Types;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

class InsertCommand extends CrmBaseStatement
{
	/**
	 * Option key whose string value (NONE, BULK, MULTIPLE or BATCH_MANAGER, ignoring case)
	 * overrides the mode that chooseMode infers.
	 */
	protected ProviderOption insertOptimization;

	/**
	 * Path picked by determineBatchMode: 0 single statement, 1 staging-table bulk load, 2 one
	 * execution per row, 3 batch handler. createResult sends 2 and any other unlisted value to
	 * executeIndividually.
	 */
	protected int batchMode;

	/**
	 * When true, executeBatchManager clears each row's parameter list after handing it to the
	 * batch handler.
	 */
	protected boolean preBuildBatchParams;

	/**
	 * Cached null type; 0 means it has not been looked up yet.
	 */
	protected int nullType;

	/**
	 * Target table metadata, fetched on the first getColumnInfos call and reused afterwards; null
	 * until then.
	 */
	protected ColumnMetadata[] columnInfos;

	/**
	 * When true, the multi-row paths fall back to metadata built from the insert columns'
	 * parameters if the table lookup fails.
	 */
	protected boolean supportInsertWithoutCreateTable;

	public InsertCommand()
	{
		this.preBuildBatchParams = false;
		this.nullType = 0;

		this.batchMode = 0;
		this.insertOptimization = ProviderOption.InsertOptimizationBehavior;
	}

	@Override
	public void loadOptions()
	{
		super.loadOptions();

		this.supportInsertWithoutCreateTable = this.connection.getBool(ProviderOption.SupportInsertWithoutCreateTable,
				false);

		String[] optionValues = this.connection.getStringArray(ProviderOption.OptimizationEtc, (String[]) null);
		// Only an entry named PreBuildBatchParameters turns the flag on, and nothing here turns it
		// off again, so a later load without the entry keeps it true.
		if (StringUtils.contains(optionValues, "PreBuildBatchParameters"))
		{
			this.preBuildBatchParams = true;
		}
	}

	@Override
	public void finishExecute() throws Exception
	{
		// For INSERT ... SELECT with cleanupTempTable set, this drops the source query's table
		// from the session store. executeStatement also drops it in its finally block, so the
		// hasTable check stops a second drop.
		if (this.hasRowSetData()
				&& this.cleanupTempTable)
		{
			SessionStore session = this.connection.getSessionStore();
			TableName targetTable = this.getTargetTable();
			if (targetTable != null
					&& session.hasTable(targetTable))
			{
				session.dropTable(targetTable);
			}
		}
		super.finishExecute();
	}

	@Override
	protected ColumnAlterSpec createResult() throws Exception
	{
		// batchMode is set by validate; in passthrough mode validate never sets it, so it stays 0
		// from the constructor and the statement runs once.
		if (this.batchMode == 0)
		{
			return this.executeStatement();
		}
		if (this.batchMode == 1)
		{
			return this.executeBulk();
		}
		if (this.batchMode == 3)
		{
			return this.executeBatchManager();
		}
		return this.executeIndividually();
	}

	/**
	 * Runs the whole statement once. It reuses preparedRequest when both the request and its plan
	 * exist; otherwise it resolves the table name and builds a new request. A failure is recorded
	 * in the last-result table when configured and then rethrown. After success the table's cache
	 * entry is invalidated, and if that step throws, the row set is closed before the error
	 * propagates.
	 */
	protected ColumnAlterSpec executeStatement() throws Exception
	{
		MetadataConnection connection = this.getMetadataConnection();
		// For INSERT ... SELECT, the last-result table is emptied or created before execution.
		if (this.hasRowSetData())
		{
			this.finishResultTransaction();
		}
		ColumnAlterSpec rowSet = null;
		try
		{
			if (this.preparedRequest != null
					&& this.preparedPlan != null)
			{
				rowSet = connection.executeQuery(this.preparedRequest, this.parameters, this.maxRows);
			}
			else
			{
				// The table name is refreshed only on this branch; the reuse branch above keeps
				// the name from the earlier run.
				this.tableName = this.resolveTableName();

				this.preparedRequest = this.createResult(connection,
						new ProtocolRequest(this.statement, this.mode, null, this.getRequestOptions()));
				rowSet = connection.executeQuery(this.preparedRequest,
						this.parameters, this.maxRows);
			}
		}
		catch (Exception error)
		{
			if (this.connection.getBoolean(
					"UpdateLastResultInfo", false)
					&& !this.hasRowSetData())
			{
				SessionStore session = this.connection.getSessionStore();
				this.finishResultTransaction();

				// The failure row holds five status values: success false, an empty slot, the
				// error message, an empty slot and an affected count of 0. It is then padded with
				// nulls up to the table width; for example, a table with 8 columns gets three
				// extra nulls, and a table with fewer than 5 columns still gets all five values.
				int columnCount = session.getResultColumns().size();
				Vector dataRow = new Vector();
				dataRow.add("false");
				dataRow.add(null);
				dataRow.add(StringUtils.getMessage(error));
				dataRow.add(null);
				dataRow.add("0");

				while (dataRow.size() < columnCount)
				{
					dataRow.add(null);
				}
				session.addRow(SessionStore.LAST_RESULT, dataRow);
			}
			// The original error is rethrown after it has been recorded, so callers still see the
			// failure.
			throw error;
		}
		finally
		{
			// This runs on both success and failure, so the source table of an INSERT ... SELECT
			// is dropped even when the insert throws.
			if (this.cleanupTempTable
					&& this.hasRowSetData())
			{
				SessionStore session = this.connection.getSessionStore();
				TableName targetTable = this.getTargetTable();
				if (targetTable != null
						&& session.hasTable(targetTable))
				{
					session.dropTable(targetTable);
				}
			}
		}
		try
		{
			// Invalidates the cached entry for the target table so later reads see the new rows.
			this.updateCache();
		}
		catch (Exception error)
		{
			if (rowSet != null)
			{
				try
				{
					rowSet.close();
				} catch (Exception closeError) {}
			}
			throw error;
		}
		return rowSet;
	}

	@Override
	protected void cleanupAfterExecute() throws Exception
	{
		super.cleanupAfterExecute();
	}

	@Override
	protected void checkPrerequisites() throws Exception
	{
		// In passthrough mode the table check is skipped, just as validate skips all of its
		// checks.
		if (!this.connection.isQueryPassthrough())
		{
			this.checkTable();
		}
	}

	@Override
	protected void validate() throws Exception
	{
		// Passthrough mode skips every check below and leaves batchMode unchanged.
		if (!this.connection.isQueryPassthrough())
		{
			this.checkTable();

			// The table name is resolved again only when normalization changed the statement.
			if (this.normalizeColumns())
			{
				this.tableName = this.resolveTableName();
			}

			if (this.checkViews)
			{
				rejectViewInsert();
			}

			// ValidateInsertColumns lists which checks checkColumnOptions runs (ReadOnly,
			// Nullable, NotExists); when the option is missing or empty, those checks are skipped.
			String[] columnOptions = this.connection.getStringArray(ProviderOption.ValidateInsertColumns, 
							(String[]) null);
			if (columnOptions != null
					&& columnOptions.length > 0)
			{
				checkColumnOptions(this.statement.getInsertValues(),
						this.getColumnInfos(this.getSchemaSource()), columnOptions);
			}

			if (this.connection.getBool(ProviderOption.ValidateColumnType,
					false))
			{
				checkValueTypes(this.statement.getInsertValues(),
						this.getColumnInfos(this.getSchemaSource()));
			}

			// For INSERT ... SELECT with an explicit column list, the list must match the width of
			// the source select. For example, 3 named columns with a 2-column SELECT fails, while
			// an empty column list skips the check.
			if (this.hasRowSetData())
			{
				ScalarValue scalarValue = this.statement.getInsertValues();
				if (scalarValue.getColumns().size() > 0
						&& scalarValue.getColumns().size() != scalarValue.getSourceQuery().getColumns().size())
				{
					throw Messages.create("Core",
							"Column count does not match value count.", new Object[0]);
				}
			}
			// The mode is computed last, so it sees the statement after normalization.
			this.batchMode = this.determineBatchMode();
		}
	}

	@Override
	protected void checkReadOnly() throws Exception
	{
		super.checkReadOnly();

		// The read-only setting blocks every non-passthrough statement that reaches this method,
		// whatever its values.
		if (this.connection.getBoolean("readonly", false)
				&& !this.connection.isQueryPassthrough())
		{
			throw Messages.create("ExecuteException",
					"The read-only data source supports only SELECT queries.", new Object[0]);
		}
		// This applies only when permission checks are on and the statement carries insert values.
		if (this.checkPermissions
				&& !this.connection.supports(2)
				&& this.statement.getInsertValues() != null)
		{
			throw Messages.create("InsertStatement",
					"The provider does not allow the \"{0}\" operation.", new Object[]
					{ "INSERT" });
		}
		// Outside passthrough mode, INSERT ... SELECT is accepted only when isBulkMode reports
		// bulk support.
		if (!this.connection.isQueryPassthrough()
				&& this.hasRowSetData()
				&& !this.isBulkMode())
		{
			throw Messages.create("",
					Messages.format("Batch operations are not supported."), new Object[0]);
		}
	}

	@Override
	protected ColumnAlterSpec processResult(ColumnAlterSpec source) throws Exception
	{
		// The base result is consumed here. Its generated keys go to the connection, its row count
		// becomes the update count, and it is closed in the finally block even if reading the
		// count throws.
		ColumnAlterSpec returnValue = super.processResult(source);
		ResultInfoCollector resultInfo = new ResultInfoCollector();
		resultInfo.collect(this.tableName, this.statement, returnValue);
		this.connection.setGeneratedKeyInfo(resultInfo.getGeneratedKeys());

		// Writes one success row per collected result row: true, three empty slots and the
		// affected count, then the value of each remaining result column looked up by that
		// column's name.
		if (this.connection.getBoolean("UpdateLastResultInfo", false)
				&& !this.hasRowSetData())
		{
			this.finishResultTransaction();
			SessionStore session = this.connection.getSessionStore();
			List resultRows = resultInfo.getRows();
			for (int rowIndex = 0; rowIndex < resultRows.size(); rowIndex++)
			{
				ResultRow resultRow = (ResultRow) resultRows.get(rowIndex);
				Vector dataRow = new Vector();
				dataRow.add("true");
				dataRow.add(null);
				dataRow.add(null);
				dataRow.add(null);
				// Every row carries the same total affected count rather than a per-row count.
				dataRow.add(resultInfo.getAffectedCount() + "");
				List resultColumns = session.getResultColumns();
				// the first five columns hold the status values added above
				for (int columnIndex = 5; columnIndex < resultColumns.size(); columnIndex++)
				{
					dataRow.add(resultRow.getValue(((ColumnMetadata) resultColumns.get(columnIndex)).getColumnName()));
				}
				session.addRow(SessionStore.LAST_RESULT, dataRow);
			}
		}
		int updateCount;
		try
		{
			updateCount = returnValue.getRowCount();
		}
		finally
		{
			returnValue.close();
		}
		// The returned cursor carries only the update count.
		return new CursorFactory(this.connection, null).setResultCode(updateCount).build();
	}

	@Override
	public boolean normalizeColumns() throws Exception
	{
		// Outside passthrough mode the statement is normalized first. Column metadata is given to
		// the normalizer only when AllowNormalizeBitAsBool is set, and setQuery runs only if the
		// normalizer changed something.
		if (!this.connection.isQueryPassthrough())
		{
			NormalizerPlaceholder normalizer = new NormalizerPlaceholder(this.connection);
			if(this.connection.getBoolean("AllowNormalizeBitAsBool", false))
			{
				normalizer.setColumns(this.getColumnInfos(this.getSchemaSource()));
			}
			if (normalizer.normalize(this.statement))
			{
				setQuery(this.statement);
			}
		}
		boolean modified = this.rewriteSourceQuery();
		// Uses the configured NormalizationOptions when useNormalizationOptions allows it,
		// otherwise NormalizerOptions.DEFAULT.
		String[] normalizationOptions = this.useNormalizationOptions() ? (String[]) this.settings.getOption(ProviderOption.NormalizationOptions)
				: NormalizerOptions.DEFAULT;

		NormalizerOptions options = NormalizerOptions.create(normalizationOptions);
		this.applyNormalization(this.statement, options);
		// The non-short-circuit | makes super.normalizeColumns run every time. The result is true
		// if any of the three steps changed the statement.
		return modified | options.isModified() | super.normalizeColumns();
	}

	protected boolean hasRowSetData()
	{
		// True only for the INSERT ... SELECT form, that is, insert values with a source query.
		return this.statement != null
				&& this.statement.getInsertValues() != null
				&& this.statement.getInsertValues().getSourceQuery() != null;
	}

	protected TableName getTargetTable()
	{
		// Returns the source query's table, which finishExecute and executeStatement drop when
		// cleanupTempTable is set, or null when there is no source query.
		if (this.statement != null
				&& this.statement.getInsertValues() != null
				&& this.statement.getInsertValues().getSourceQuery() != null)
		{
			return this.statement.getInsertValues().getSourceQuery().getTable();
		}
		return null;
	}

	protected boolean isBulkMode()
	{
		// Any one of three settings enables bulk mode: IsBulkModeSupport, BatchOperationMode equal
		// to General ignoring case, or a BULK_INSERT query hint on the statement.
		return this.connection.getBool(ProviderOption.IsBulkModeSupport, false)
				|| StringUtils.equalsIgnoreCase("General", this.connection.getString(ProviderOption.BatchOperationMode, null))
				|| StringUtils.contains(this.connection.getQueryHints(this.statement.getStatement()), "BULK_INSERT");
	}

	/**
	 * Builds INSERT INTO target (cols) SELECT cols FROM staging, where the staging table is the
	 * one executeBulk fills. The same formatted column list is used on both sides, so values map
	 * by position; for example, columns a and b give (a, b) SELECT a, b.
	 */
	protected String buildInsertSql(
			ExpressionList<ColumnExpression> columns,
			ColumnMetadata[] columnInfos) throws Exception
	{
		DatabaseProvider provider = DatabaseProvider.createDefault();
		String columnList = provider.formatColumns(columns);

		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(provider.formatTable(this.tableName))
				.append(" (").append(columnList)
				.append(") ").append("SELECT ").append(columnList)
				.append(" FROM " + provider.formatTable(TableUtil.getStagingTable(this.tableName)));

		return sql.toString();
	}

	protected int determineBatchMode() throws Exception
	{
		// INSERT ... SELECT always runs as a single statement.
		if (this.hasRowSetData())
		{
			return 0;
		}
		// Starts from the mode inferred from the statement's shape and lets a recognized
		// optimization value replace it; unrecognized values keep the inferred mode. For example,
		// 5 rows with no bulk settings infer 2, and BULK changes that to 1.
		int mode = chooseMode(this.getSchemaSource(), this.statement.getStatement());
		String optimizationOption = this.connection.getString(this.insertOptimization, null);

		if (!StringUtils.isNullOrEmpty(optimizationOption))
		{
			if (StringUtils.equalsIgnoreCase(optimizationOption, "NONE"))
			{
				mode = 0;
			}
			else if (StringUtils.equalsIgnoreCase(optimizationOption, "BULK"))
			{
				mode = 1;
			}
			else if (StringUtils.equalsIgnoreCase(optimizationOption, "MULTIPLE"))
			{
				mode = 2;
			}
			else if (StringUtils.equalsIgnoreCase(optimizationOption, "BATCH_MANAGER"))
			{
				mode = 3;
			}
		}
		return mode;
	}

	protected int chooseMode(SchemaSource schemaSource, JoinQueryExpression queryExpression) throws Exception
	{
		// Only a ScalarValue with more than one row gets a batch mode; zero or one row, or any
		// other statement, runs once. General is tested before isBulkMode because isBulkMode is
		// also true for General. For example, 3 rows with General give 3.
		if (queryExpression instanceof ScalarValue)
		{
			ScalarValue valueExpression = (ScalarValue) queryExpression;
			if (valueExpression.getRows().size() <= 1)
			{
				return 0;
			}
			if (StringUtils.equalsIgnoreCase("General", this.connection.getString(ProviderOption.BatchOperationMode, null)))
			{
				return 3;
			}
			if (this.isBulkMode())
			{
				return 1;
			}
			return 2;
		}

		return 0;
	}

	protected void rejectViewInsert() throws Exception
	{
		// AllowUpdateView turns this check off entirely.
		if (this.connection.getBool(ProviderOption.AllowUpdateView, false))
		{
			return;
		}
		if (this.tableName != null)
		{
			// A single view that matches the target name is enough to reject the insert.
			TableInfo[] viewInfos = this.resolveViews(this.getSchemaSource());
			if (viewInfos != null
					&& viewInfos.length > 0)
			{
				throw Messages.create("Statement", 
						"Views cannot be inserted, updated or deleted.", new Object[0]);
			}
		}
	}

	protected int getNullType()
	{
		// The lookup happens once; if it returns 0 itself, it is repeated on each call.
		if (this.nullType == 0)
		{
			this.nullType = NullValueSupport.getNullType(this.connection, NullValueSupport.NULL_REFERENCE);
		}
		return this.nullType;
	}

	@Override
	protected ColumnMetadata[] getColumnInfos(SchemaSource schemaSource) throws Exception
	{
		// The schemaSource argument is used only on the first call. tableName must be non-null
		// then, or the lookup throws a NullPointerException.
		if (this.columnInfos == null)
		{
			this.columnInfos = schemaSource.getTables(this.tableName.getCatalog(),
					this.tableName.getSchema(), this.tableName.getName());
		}
		return this.columnInfos;
	}

	protected ColumnAlterSpec executeWithParams(QueryExpression queryExpression,
			EmptyList parameterDefinitions) throws Exception
	{
		// The statement is formatted through the default provider, reparsed and prepared;
		// parameters are bound only when there are any.
		JoinQueryExpression queryComposite = queryExpression.getStatement();
		queryExpression = QueryExpression.parse(DatabaseProvider.createDefault().formatQuery(queryComposite));
		this.prepareQuery(queryExpression);

		if (parameterDefinitions != null
				&& parameterDefinitions.size() > 0)
		{
			this.bindParameters(queryExpression, 
					parameterDefinitions, this.settings.getParameterStyle());
		}
		MetadataConnection connection = this.getMetadataConnection();

		// The new request replaces preparedRequest, so a later executeStatement can reuse it when
		// preparedPlan is also set.
		this.preparedRequest = this.createResult(connection,
				new ProtocolRequest(queryExpression, this.getStatementOptions(), null, null));
		return connection.executeQuery(this.preparedRequest, parameterDefinitions,
				this.getExecutionOptions());
	}

	protected void finishResultTransaction() throws Exception
	{
		SessionStore session = this.connection.getSessionStore();
		// Empties the last-result table if it exists and creates it otherwise, so each execution
		// starts with no rows.
		if (session.hasTable(SessionStore.LAST_RESULT))
		{
			session.clearTable(SessionStore.LAST_RESULT);
		}
		else
		{
			session.createLastResultTable();
		}
	}

	protected ColumnAlterSpec executeBatch(QueryExpression queryExpression,
			EmptyList parameterDefinitions) throws Exception
	{
		// The reset comes first so that only rows from this execution are read back.
		this.finishResultTransaction();

		this.executeWithParams(queryExpression, parameterDefinitions);

		RecordCursor reader = this.connection.getSessionStore()
				.openReader(SessionStore.LAST_RESULT);
		int affectedRows = 0;
		int successColumn = reader.findColumn("Success");
		int affectedColumn = reader.findColumn("AffectedRows");
		int errorMessageColumn = reader.findColumn("ErrorMessage");
		int errorStatusColumn = reader.findColumn("ErrorStatusCode");

		// Sums affected rows over successful entries, counting each success as at least 1. A
		// missing or non-numeric count defaults to 1, and 0 or less also counts as 1; for example,
		// counts 3, 0 and empty give 5.
		while (reader.next())
		{
			int rowCount = StringUtils.toInt(reader.getString(affectedColumn),
					1);
			if (StringUtils.toBoolean(reader.getString(successColumn), false))
			{
				affectedRows += rowCount > 0 ? rowCount : 1;
			}
			else
			{
				// The first failed row stops the scan and throws, using its status code
				// (BatchException when empty) and its message, or a generic message when the
				// message is empty.
				String errorStatus = StringUtils.defaultIfEmpty(
						reader.getString(errorStatusColumn), "BatchException");
				String errorMessage = reader.getString(errorMessageColumn);

				if (StringUtils.isNullOrEmpty(errorMessage))
				{
					throw Messages.create(errorStatus, 
							"An unknown exception occurred.", new Object[0]);
				}
				throw Messages.create(errorStatus, errorMessage, new Object[0]);
			}
		}
		return new CursorFactory(this.connection, null).setResultCode(affectedRows).build();
	}

	protected TableInfo[] resolveViews(SchemaSource schemaSource) throws Exception
	{
		if (this.tableName == null)
		{
			return null;
		}
		// Catalog and schema come from the table name and fall back to the connection defaults; an
		// empty default is turned into null.
		String catalog;
		if (!StringUtils.isNullOrEmpty(this.tableName.getCatalog()))
		{
			catalog = this.tableName.getCatalog();
		}
		else
		{
			catalog = this.settings.getDefaultCatalog();
			if (catalog != null
					&& catalog.length() == 0)
			{
				catalog = null;
			}
		}
		String database;
		if (!StringUtils.isNullOrEmpty(this.tableName.getSchema()))
		{
			database = this.tableName.getSchema();
		}
		else
		{
			database = this.settings.getDefaultSchema();
			if (database != null
					&& database.length() == 0)
			{
				database = null;
			}
		}
		return schemaSource.getViews(catalog, database,
				this.tableName.getName());
	}

	/**
	 * Builds one parameterized INSERT with a placeholder per column and queues one parameter list
	 * per row on the batch handler. It then sums the update counts and rethrows the first row
	 * error, with flush running in finally either way. Metadata falls back to buildColumnInfos
	 * only when supportInsertWithoutCreateTable is set; if that fallback also fails, the original
	 * lookup error is thrown.
	 */
	private ColumnAlterSpec executeBatchManager() throws Exception
	{
		BatchUpdateHandler batchManager = this.connection.createBatchHandler(this.statement.getStatement());
		ScalarValue scalarValue = this.statement.getInsertValues();
		ExpressionList<ColumnExpression> columns = scalarValue.getColumns();
		ColumnMetadata[] columnInfos = null;

		try
		{
			columnInfos = this.getColumnInfos(this.getSchemaSource());
		}
		catch (Exception error)
		{
			if (this.supportInsertWithoutCreateTable)
			{
				try
				{
					columnInfos = this.buildColumnInfos(scalarValue.getColumns());
				}
				catch (Exception buildError)
				{
					throw error;
				}
			}
			else
			{
				throw error;
			}
		}

		// The filtered metadata follows the insert-column order, so entry i supplies the precision
		// for column i below.
		columnInfos = this.filterColumns(columns, columnInfos);
		ExpressionList<ValueExpression[]> rows = scalarValue.getRows();
		StringBuilder sqlBuilder = new StringBuilder();
		DatabaseProvider provider = DatabaseProvider.createDefault();

		sqlBuilder.append("INSERT INTO ").append(this.tableName.getQualifiedName())
				.append(" (").append(provider.formatColumns(columns)).append(") VALUES (");

		for (int i = 0; i < columns.size(); i++)
		{
			if (i != 0)
			{
				sqlBuilder.append(", ");
			}
			// For example, columns id and name give VALUES (@id, @name).
			sqlBuilder.append("@" + columns.get(i).getName());
		}
		sqlBuilder.append(")");

		QueryExpression queryExpression = QueryExpression.parse(sqlBuilder.toString());
		int totalAffected = 0;

		int rowCount = rows.size();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++)
		{
			EmptyList parameters = new EmptyList(rowCount);
			ValueExpression[] rowValues = rows.get(rowIndex);
			for (int columnIndex = 0; columnIndex < rowValues.length; columnIndex++)
			{
				Object value = rowValues[columnIndex].getParameter().getValue();
				parameters.add(new ValueFormatter2(
						columns.get(columnIndex).getName(), columnInfos[columnIndex]
								.getPrecision(), value));
			}
			batchManager.execute(null, queryExpression,
					parameters);
			// Each row is released from the statement once it is queued, and the whole list is
			// cleared after the loop.
			rows.set(rowIndex, null);

			if (this.preBuildBatchParams)
			{
				parameters.clear();
			}
		}
		rows.clear();

		try
		{
			// A null counts array leaves the total at 0.
			int[] counts = batchManager.getUpdateCounts();
			if (counts != null)
			{
				for (int rowIndex = 0; rowIndex < counts.length; rowIndex++)
				{
					Exception rowError = batchManager.getError(rowIndex);
					if (rowError != null)
					{
						throw rowError;
					}
					totalAffected += counts[rowIndex];
				}
			}
		}
		finally
		{
			batchManager.flush();
		}
		return new CursorFactory(this.connection, null).setResultCode(totalAffected).build();
	}

	/**
	 * Copies every row into a session staging table derived from the target, then runs one INSERT
	 * ... SELECT from it through executeBatch. The staging table is dropped and the session
	 * released in finally, even on failure. The metadata fallback works as in executeBatchManager.
	 */
	private ColumnAlterSpec executeBulk() throws Exception
	{
		ScalarValue scalarValue = this.statement.getInsertValues();
		TableName targetTable = TableUtil.getStagingTable(this.tableName);
		ExpressionList<ColumnExpression> columns = scalarValue.getColumns();
		SessionStore session = this.connection.getSessionStore();
		DateFormatOptions dateOptions = this.connection.getPrimaryEndpoint();
		ColumnMetadata[] columnInfos = null;

		try
		{
			columnInfos = this.getColumnInfos(this.getSchemaSource());
		}
		catch (Exception error)
		{
			if (this.supportInsertWithoutCreateTable)
			{
				try
				{
					columnInfos = this.buildColumnInfos(scalarValue.getColumns());
				}
				catch (Exception buildError)
				{
					throw error;
				}
			}
			else
			{
				throw error;
			}
		}

		try
		{
			session.createTable(targetTable,
					this.filterColumns(scalarValue.getColumns(), columnInfos));

			ExpressionList<ValueExpression[]> rows = scalarValue.getRows();
			for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
			{
				ValueExpression[] row = rows.get(rowIndex);
				Vector dataRow = new Vector();

				for (int columnIndex = 0; columnIndex < row.length; columnIndex++)
				{
					// Only ParameterInfo values can be staged; anything else rejects the insert
					// and names the column.
					if (!(row[columnIndex] instanceof ParameterInfo))
					{
						throw Messages.create("Core",
								"Invalid value for the insert column '{0}'", new Object[]
								{ columns.get(columnIndex).getName() });
					}
					BoundParameter parameter = row[columnIndex].getParameter();
					// NULL parameters become the connection's null representation, input streams
					// pass through as they are, and every other value is formatted with the
					// primary endpoint's format options.
					if (DataType.NULL == parameter.getDataType())
					{
						dataRow.add(NullValueSupport.toValue(null, this.getNullType()));
					}
					else if (parameter.getValue() instanceof InputStream)
					{
						dataRow.add(parameter.getValue());
					}
					else
					{
						dataRow.add(dateOptions.format(parameter.getValue()));
					}
				}
				session.addRow(targetTable, dataRow);
			}
			// executeBatch reads the outcome back from the last-result table rather than from the
			// returned result.
			QueryExpression queryExpression = QueryExpression.parse(this.buildInsertSql(columns, null));
			return this.executeBatch(queryExpression, null);
		}
		finally
		{
			session.dropTable(targetTable);
			session.release();
		}
	}

	/**
	 * Executes the parameterized INSERT once per row and sums the row counts, closing each result
	 * even when reading its count throws. The first row that fails ends the loop, and its error
	 * propagates.
	 */
	private ColumnAlterSpec executeIndividually() throws Exception
	{
		ScalarValue scalarValue = this.statement.getInsertValues();
		ExpressionList<ColumnExpression> columns = scalarValue.getColumns();
		ColumnMetadata[] columnInfos = null;

		try
		{
			columnInfos = this.filterColumns(columns,
					this.getColumnInfos(this.getSchemaSource()));
		}
		catch (Exception error)
		{
			if (this.supportInsertWithoutCreateTable)
			{
				try
				{
					columnInfos = this.buildColumnInfos(columns);
				}
				catch (Exception buildError)
				{
					throw error;
				}
			}
			else
			{
				throw error;
			}
		}

		ExpressionList<ValueExpression[]> rows = scalarValue.getRows();
		StringBuilder sqlBuilder = new StringBuilder();
		DatabaseProvider provider = DatabaseProvider.createDefault();

		sqlBuilder.append("INSERT INTO ").append(this.tableName.getQualifiedName())
				.append(" (").append(provider.formatColumns(columns)).append(") VALUES (");

		for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++)
		{
			if (columnIndex != 0)
			{
				sqlBuilder.append(", ");
			}
			sqlBuilder.append("@" + columns.get(columnIndex).getName());
		}
		sqlBuilder.append(")");
		int totalAffected = 0;

		for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++)
		{
			ValueExpression[] rowValues = rows.get(rowIndex);
			EmptyList parameters = new EmptyList();

			for (int columnIndex = 0; columnIndex < rowValues.length; columnIndex++)
			{
				Object value = rowValues[columnIndex].getParameter().getValue();
				parameters.add(new ValueFormatter2(
						columns.get(columnIndex).getName(), columnInfos[columnIndex]
								.getPrecision(), value));
			}
			ColumnAlterSpec result = null;

			try
			{
				result = this.executeWithParams(QueryExpression.parse(sqlBuilder.toString()),
						parameters);
				totalAffected += result.getRowCount();
			}
			finally
			{
				if (result != null)
				{
					result.close();
				}
			}
		}
		return new CursorFactory(this.connection, null).setResultCode(totalAffected).build();
	}

	private ColumnMetadata[] filterColumns(ExpressionList<ColumnExpression> columns,
			ColumnMetadata[] columnInfos)
	{
		// For each insert column, adds every metadata entry whose name matches ignoring case, so
		// the output follows the insert-column order rather than the table order.
		ColumnFilter cursorBuilder = new ColumnFilter();
		Iterator<ColumnExpression> columnExprIter = columns.iterator();

		while (columnExprIter.hasNext())
		{
			ColumnExpression columnExpression = columnExprIter.next();
			for (int i = 0; i < columnInfos.length; i++)
			{
				if (StringUtils.equalsIgnoreCase(columnExpression.getName(),
						columnInfos[i].getColumnName()))
				{
					cursorBuilder.add(columnInfos[i]);
				}
			}
		}
		return cursorBuilder.toArray();
	}

	private ColumnMetadata[] buildColumnInfos(ExpressionList<ColumnExpression> columns) throws Exception
	{
		// Builds metadata from each column's bound parameter SQL type, using the column name for
		// both the name and alias fields.
		ColumnFilter cursorBuilder = new ColumnFilter();
		for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++)
		{
			ColumnExpression columnExpression = columns.get(columnIndex);
			BoundParameter parameterInfo = columnExpression.getParameter();
			String columnName = columnExpression.getName();
			String columnAlias = columnExpression.getName();
			cursorBuilder.add(new ColumnMetadata(
					columnName, columnName, columnAlias, columnAlias, parameterInfo.getSqlType(),
					ColumnTypeMapper.getTypeName(parameterInfo.getSqlType())));
		}
		return cursorBuilder.toArray();
	}

	private void updateCache() throws ConnectorException2
	{
		try
		{
			// Any failure is logged and not rethrown, so a cache problem does not fail an insert
			// that has already run.
			TableCache cache = TableCache.getCache(this.connection, false);
			if (cache != null)
			{
				cache.invalidate(StringUtils.normalizeName(this.tableName.getName()));
			}
		}
		catch (Exception error)
		{
			this.connection.logEvent(4, LogCategory.DEFAULT, LogMessages
					.format("Cache failed: {0}", new Object[]
					{ StringUtils.getMessage(error) }));
		}
	}

	private boolean rewriteSourceQuery() throws Exception
	{
		boolean modified = false;
		JoinQueryExpression queryExpression = this.statement.getStatement();
		// Only an INSERT ... SELECT whose source query needs rewriting is handled. The rewritten
		// select replaces it, and true is returned, only if the rewrite no longer needs rewriting.
		if (queryExpression instanceof ScalarValue
				&& ((ScalarValue) queryExpression).getSourceQuery() != null
				&& ((ScalarValue) queryExpression).getSourceQuery().requiresRewrite())
		{
			QueryExpression rewrittenQuery = QueryRewriter.rewrite(
					new QueryExpression(((ScalarValue) queryExpression).getSourceQuery()), this);
			modified = !rewrittenQuery.getSelect().requiresRewrite();
			if (modified)
			{
				((ScalarValue) this.statement.getStatement()).setSourceQuery(rewrittenQuery.getSelect());
			}
		}
		return modified;
	}

	private static void checkColumnOptions(ScalarValue scalarValue, ColumnMetadata[] columnInfos,
			String[] columnOptions) throws Exception
	{
		// Nothing is checked without insert values or table metadata.
		if (scalarValue == null
				|| columnInfos == null)
		{
			return;
		}
		// Each check is enabled only when its name appears in the options.
		boolean readOnlyCheck = StringUtils.indexOf(columnOptions, "ReadOnly") > -1;
		boolean nullableCheck = StringUtils.indexOf(columnOptions, "Nullable") > -1;
		boolean existsCheck = StringUtils.indexOf(columnOptions, "NotExists") > -1;

		ExpressionList<ColumnExpression> columns = scalarValue.getColumns();
		Iterator<ColumnExpression> columnIter = columns.iterator();
		while (columnIter.hasNext())
		{
			ColumnExpression columnExpression = columnIter.next();
			boolean columnFound = false;

			for (int i = 0; i < columnInfos.length; i++)
			{
				ColumnMetadata columnInfo = columnInfos[i];
				if (StringUtils.equalsIgnoreCase(columnExpression.getName(), columnInfo.getColumnName()))
				{
					columnFound = true;
					// ReadOnly rejects inserts into auto-increment columns.
					if (readOnlyCheck
							&& columnInfo.isAutoIncrement())
					{
						throw Messages.create("ReadOnlyException",
								"Column [{0}] could not be inserted. This column is read-only.",
								new Object[]
								{ columnExpression.getName() });
					}
					// With Nullable on and isCaseSensitive false in the metadata, a value whose
					// parameter is the BoundParameter.empty() instance is rejected; the comparison
					// is by reference.
					if (nullableCheck
							&& !columnInfo.isCaseSensitive())
					{
						ValueExpression valueExpression = columnExpression.getValueExpression();
						if (valueExpression.getParameter() == BoundParameter.empty())
						{
							throw Messages.create("NullableException",
									"Column [{0}] could not be inserted. This column can`t be null.",
									new Object[]
									{ columnExpression.getName() });
						}
					}
				}
			}
			// NotExists rejects an insert column whose name matches no metadata entry.
			if (existsCheck
					&& !columnFound)
			{
				throw Messages.create("NotExistsException",
						"Column [{0}] could not be inserted. This column doesn't exist.",
						new Object[]
						{ columnExpression.getName() });
			}
		}
	}

	protected static void checkValueTypes(JoinQueryExpression queryExpression,
			ColumnMetadata[] columnInfos) throws Exception
	{
		if (queryExpression == null
				|| columnInfos == null)
		{
			return;
		}
		Iterator<ColumnExpression> columnIter = queryExpression.getColumns()
				.iterator();

		// only the first matching column definition is checked
		columns:
		while (columnIter.hasNext())
		{
			ColumnExpression columnExpression = columnIter.next();
			for (int i = 0; i < columnInfos.length; i++)
			{
				ColumnMetadata columnInfo = columnInfos[i];
				if (StringUtils.equalsIgnoreCase(columnExpression.getName(), columnInfo.getColumnName()))
				{
					ValueExpression valueExpression = columnExpression.getValueExpression();
					BoundParameter parameterInfo = valueExpression.getParameter();
					DataType dataType = parameterInfo.getDataType();
					// The column's type code is read from getPrecision and compared against
					// java.sql.Types constants.
					int sqlType = columnInfo.getPrecision();

					switch (dataType)
					{
						// Strings fit character, UUID and object columns. For other column types,
						// a plain-text string is always rejected, and a non-plain-text string is
						// allowed only into TIME, DATE or TIMESTAMP columns.
						case STRING:
							if (Types.VARCHAR != sqlType
									&& Types.CHAR != sqlType
									&& ColumnTypeMapper.UUID != sqlType
									&& Types.JAVA_OBJECT != sqlType)
							{
								if (ValueTypeChecker.isPlainText(valueExpression)
										|| Types.TIME != sqlType && Types.DATE != sqlType && Types.TIMESTAMP != sqlType)
									throw Messages.create("",
											"Can not insert or update the illegal value '{0}' to the column '{1}({2})'.",
											new Object[]
											{ parameterInfo.format((String) null), columnInfo.getColumnName(),
													ColumnTypeMapper.getTypeName(sqlType) });
							}
							continue columns;
						case BOOLEAN:
							if (Types.BOOLEAN != sqlType
									&& Types.JAVA_OBJECT != sqlType)
							{
								throw Messages.create("",
										"Can not insert or update the illegal value '{0}' to the column '{1}({2})'.",
										new Object[]
										{ parameterInfo.format((String) null), columnInfo.getColumnName(),
												ColumnTypeMapper.getTypeName(sqlType) });
							}
							continue columns;
						// Numbers need an integer or decimal column, and here, unlike the other
						// cases, a JAVA_OBJECT column rejects the value.
						case NUMBER:
							if (!ColumnTypeMapper.isIntegerType(sqlType)
									&& !ColumnTypeMapper.isDecimalType(sqlType)
									|| Types.JAVA_OBJECT == sqlType)
							{
								throw Messages.create("",
										"Can not insert or update the illegal value '{0}' to the column '{1}({2})'.",
										new Object[]
										{ parameterInfo.format((String) null), columnInfo.getColumnName(),
												ColumnTypeMapper.getTypeName(sqlType) });
							}
							continue columns;
						case DATETIME:
							if (Types.TIME != sqlType
									&& Types.DATE != sqlType
									&& Types.TIMESTAMP != sqlType
									&& Types.JAVA_OBJECT != sqlType)
							{
								throw Messages.create("",
										"Can not insert or update the illegal value '{0}' to the column '{1}({2})'.",
										new Object[]
										{ parameterInfo.format((String) null), columnInfo.getColumnName(),
												ColumnTypeMapper.getTypeName(sqlType) });
							}
							continue columns;
						case BINARY:
							if (Types.BINARY != sqlType
									&& Types.VARBINARY != sqlType
									&& Types.LONGVARBINARY != sqlType
									&& Types.BLOB != sqlType
									&& Types.JAVA_OBJECT != sqlType)
							{
								throw Messages.create("",
										"Can not insert or update the illegal value '{0}' to the column '{1}({2})'.",
										new Object[]
										{ parameterInfo.format((String) null), columnInfo.getColumnName(),
												ColumnTypeMapper.getTypeName(sqlType) });
							}
							continue columns;
						// Other data types, NULL among them, pass without a check.
						default:
							continue columns;
					}
				}
			}
		}
	}
}
