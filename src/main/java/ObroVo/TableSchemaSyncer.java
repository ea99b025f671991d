package ObroVo;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class TableSchemaSyncer implements DialectBase {

	/**
	 * Table state object.
	 */
	class TableState {

		/**
		 * Backup handler.
		 */
		public BackupHandler backupHandler = null;

		/**
		 * Table columns which is filtered by excluded columns.
		 */
		public ColumnMetadata[] cachedColumns = null;

		/**
		 * Column index mapping between table columns and source result set columns.
		 */
		public Integer[] columnIndexes = null;

		/**
		 * Indicate if the table exists.
		 */
		public boolean tableExisted = false;

		/**
		 * Indicate if this table has been created or not.
		 */
		public boolean tableCreated = false;

		/**
		 * Indicate if this table has been truncated or not.
		 */
		public boolean truncated = false;

		public TableState() {
		}

	}

	/**
	 * Column difference class definition.
	 */
	class ColumnDiff {

		/**
		 * Columns which can't be found in the schema.
		 */
		public ColumnMetadata[] newColumns;

		/**
		 * Columns of the schema which can't be found in the compared columns.
		 */
		public ColumnMetadata[] droppedColumns;

		/**
		 * Modified columns to compare with the column information found in the schema.
		 */
		public ColumnMapping[] modifiedColumns;

	}

	/**
	 * Cache provider.
	 */
	protected BaseJdbcDriver cacheProvider;

	/**
	 * Cache connection logger.
	 */
	protected ConnectionLogger logger;

	/**
	 * Bulk transfer size.
	 */
	protected int bulkSize;

	/**
	 * Table state object.
	 */
	protected TableState state;

	/**
	 * Optimize Mode Option.
	 */
	private int mode;

	/**
	 * Override Optimize Mode option according to it's original Mode.
	 */
	private int overrideMode;

	private List<Integer> integerTypes;

	private List<Integer> floatingTypes;

	/**
	 * Constructor of the column synchronizer.
	 *
	 * @param cacheProvider
	 *        Cache provider
	 * @param logger
	 *        Cache connection logger
	 * @param bulkSize
	 *        PreparedBatch bulk size
	 */
	public TableSchemaSyncer(BaseJdbcDriver cacheProvider, ConnectionLogger logger, int bulkSize) {
		this(cacheProvider, logger, bulkSize, 1);
	}

	/**
	 * Constructor of the column synchronizer.
	 *
	 * @param cacheProvider
	 *        Cache provider
	 * @param connectionLogger
	 *        Cache connection logger
	 * @param bulkSize
	 *        PreparedBatch bulk size
	 * @param mode
	 *        Optimize Mode
	 */
	public TableSchemaSyncer(BaseJdbcDriver cacheProvider, ConnectionLogger connectionLogger, int bulkSize, int mode) {
		this.cacheProvider = cacheProvider;
		this.logger = connectionLogger;
		this.bulkSize = bulkSize;
		this.mode = mode;
		this.overrideMode = 0;
		this.state = null;
	}

	/**
	 * Get the Optimize Mode.
	 *
	 * @return The Optimize Mode.
	 */
	public int getMode() {
		return this.overrideMode == 0 ? this.mode : this.overrideMode;
	}

	/**
	 * Force override the mode.
	 *
	 * @param mode
	 *        The overriding mode value.
	 */
	public void setOverrideMode(int mode) {
		this.overrideMode = mode;
	}

	/**
	 * Synchronizes the table schema with the data found in the result set and apply changes if necessary.
	 *
	 * @param source
	 *        Result set to compare
	 * @param table
	 *        Table to synchronize
	 * @param options
	 *        Bulk operation option
	 *
	 * @return Alter table result
	 *
	 * @throws Exception
	 */
	@Override
	public AlterTableResult alterTable(ColumnAlterSpec source, TableName table, BulkOptions options) throws Exception {
		if (this.state == null) {
			this.state = new TableState();
		}
		AlterTableResult result = new AlterTableResult();
		if (this.state.cachedColumns == null || options.hasMode(1)) {
			ColumnMetadata[] columns = source.getColumns();
			if (options.excludeEnabled && options.excludeRequired) {
				ColumnMetadata[] elite = new ColumnMetadata[columns.length - 1];
				for (int i = 0, j = 0; i < columns.length; i++) {
					if (!StringUtils.equalsIgnoreCase(columns[i].getColumnName(), options.excludedColumn)) {
						elite[j++] = columns[i];
					}
				}
				columns = elite;
			}

			boolean ac = cacheProvider.isAutoCommit();
			try {
				ColumnUtils.beginTransaction(cacheProvider, true, options.useTransaction, logger);
				columns = this.prepareTargetColumns(state, table, columns, options);
				this.state.cachedColumns = filterColumns(columns, options.excludedNames, logger);
				ColumnUtils.commitTransaction(cacheProvider, true, options.useTransaction, logger);
			} catch (Exception ex) {
				ColumnUtils.rollbackTransaction(cacheProvider, true, options.useTransaction, logger);
				throw ex;
			} finally {
				ColumnUtils.setAutoCommit(cacheProvider, ac);
			}

		}

		this.state.columnIndexes = cacheProvider.mapColumnIndexes(source.getColumns(), this.state.cachedColumns, options);
		if (options.passes > 1) {
			result = this.transferRows(source, table, options);
		}
		if (!options.keepState) {
			if (this.state.backupHandler != null) {
				this.state.backupHandler.commit(table);
				this.state.backupHandler = null;
			}
			this.state = null;
		}

		return result;
	}

	/**
	 * Transfers the rows of the result set into the table.
	 *
	 * @param source
	 *        Result set to transfer
	 * @param table
	 *        Destination table
	 * @param options
	 *        Bulk operation option
	 *
	 * @return Alter table result
	 *
	 * @throws Exception
	 */
	protected AlterTableResult transferRows(ColumnAlterSpec source, TableName table, BulkOptions options) throws Exception {
		int mode = this.getMode();
		if (4 != mode && options.hasOption(1)) {
			if (this.state.tableExisted && !this.state.tableCreated) {
				this.truncateTable(this.state, table, options);
			}
		}

		long startTime = 0;
		try {
			if (options.hasMode(2) && options.writeMode == 0) {
				mode = this.optimizeAction(this.logger, table, this.state, mode, options);
			}

			RowTransferrer rtr = this.createTransferrer(options, mode);
			rtr.setSyncer(this);
			AlterTableResult result = rtr.transfer(source, table, this.state.cachedColumns, this.state.columnIndexes, options);

			HashMap duplicateRows = rtr.getDuplicateRows();
			if (duplicateRows != null && duplicateRows.size() > 0) {
				startTime = System.currentTimeMillis();

				boolean existDuplicateRows = false;

				List tmpCachedColumns = new ArrayList();
				for (int i = 0; i < this.state.columnIndexes.length; i++) {
					if (this.state.columnIndexes[i].intValue() != -1) {
						tmpCachedColumns.add(this.state.cachedColumns[this.state.columnIndexes[i].intValue()]);
					}
				}
				ColumnMetadata[] newCachedColumns = new ColumnMetadata[tmpCachedColumns.size()];
				for (int i = 0; i < tmpCachedColumns.size(); i++) {
					newCachedColumns[i] = (ColumnMetadata) tmpCachedColumns.get(i);
				}

				RowTable rows = new RowTable(newCachedColumns);
				for (Object object : duplicateRows.values()) {
					if (object != null && object instanceof Object[]) {
						rows.addRow((Object[]) object);
						existDuplicateRows = true;
					}
				}

				if (existDuplicateRows) {
					if (this.logger != null) {
						this.logger.logFormatted(2, LogCategory.TRANSFER.forSource(this.cacheProvider.getLogName()),
								"Begin updating duplicate rows.");
					}

					DriverCapabilities capabilities = this.cacheProvider.getCapabilities();
					if (options.writeMode == 3
							|| !capabilities.supportsCommand("UPDATE")) {
						rtr = this.createTransferrer(options, 3);
					} else {
						rtr = this.createTransferrer(options, 5);
					}

					rtr.setSyncer(this);
					result.add(rtr.transfer(rows, table, this.state.cachedColumns, this.state.columnIndexes, options));
				}

				long endTime = System.currentTimeMillis();
				if (this.logger != null) {
					this.logger.logFormatted(2, LogCategory.TRANSFER.forSource(this.cacheProvider.getLogName()),
							"Completed updating Duplicate Rows. Elapsed time: {0}ms", endTime - startTime);
				}
			}

			// commit any cleanup actions
			if (options.useTransaction) {
				try {
					this.cacheProvider.commit();
				} catch (Exception e) {
					if (this.logger != null) {
						this.logger.logFormatted(2, LogCategory.TRANSFER.forSource(this.cacheProvider.getLogName()),
								"Commit the cleanup actions is failed. Error:" + StringUtils.describe(e));
					}
				}
			}

			return result;
		} catch (Exception ex) {
			// rollback backup
			if (this.state.backupHandler != null) {
				this.state.backupHandler.rollback(table);
			}
			throw ex;
		}
	}

	/**
	 * Prepare the indicated table.
	 *
	 * @param state
	 *        Table state
	 * @param table
	 *        Table to alter the schema
	 * @param columns
	 *        Columns to prepare the table
	 * @param options
	 *        Bulk operation option
	 *
	 * @return Prepared column metadata
	 *
	 * @throws Exception
	 */
	protected ColumnMetadata[] prepareTargetColumns(TableState state, TableName table, ColumnMetadata[] columns, BulkOptions options)
			throws Exception {
		ColumnMetadata[] targetColumns = null;
		try {
			targetColumns = this.cacheProvider.getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
		} catch (Exception ex) {
			targetColumns = null;
		}

		// check if the multiple schemas contain this table or not.
		if (targetColumns != null && targetColumns.length > 0) {
			String schema = targetColumns[0].getSchemaName();
			for (ColumnMetadata column : targetColumns) {
				if (!StringUtils.equalsIgnoreCase(schema, column.getSchemaName())) {
					throw new RuntimeException(
							"Multiple schemas '" + schema + "', '" + column.getSchemaName() + "' contain a table '" + table.getTable()
									+ "'. There is no schema specified, please write it in the replication SQL "
									+ "or set the connection property 'DestinationSchema'.");
				}
			}
		}

		// drop the existing table if the current mode is history mode but not incremental replicate mode.
		boolean drop = options.historyEnabled && !options.keepData && !options.hasOption(1);
		try {
			if (options.historyEnabled) {
				boolean exist = targetColumns != null && targetColumns.length > 0;
				boolean history = exist && this.hasHistoryColumns(targetColumns);
				if (exist == false) {
					TableName destinationTable = this.createTable(table, columns, options);
					return this.cacheProvider.getColumns(destinationTable.getCatalog(), destinationTable.getSchema(), destinationTable.getTable(),
							null);
				} else if (history && !drop) {
					return targetColumns;
				} else if (!history && !drop) {
					throw new Exception("This table has been previously replicated with History Mode off. "
							+ "Set DropExisting to true to start using history mode.");
				} else if (drop) {
					// Remove table
					this.dropTable(table);
					TableName destinationTable = this.createTable(table, columns, options);
					return this.cacheProvider.getColumns(destinationTable.getCatalog(), destinationTable.getSchema(), destinationTable.getTable(),
							null);
				}
			}
		} catch (Exception e) {
			throw e;
		}

		boolean exists = targetColumns != null && targetColumns.length > 0;
		drop = !options.historyEnabled && !options.keepData && !options.hasOption(1);
		if (exists && this.hasHistoryColumns(targetColumns) && !drop) {
			throw new Exception(
					"This table has been previously replicated with History Mode on. " + "Set DropExisting to true to use Incremental Replication.");
		}

		if (4 == this.getMode()) {
			state.tableExisted = exists;
			return this.mergeColumns(columns, targetColumns, options);
		}

		boolean changed = false;
		if (exists && options.hasFlag(1)) {
			if (options.backupMode == 0) {
				if (this.cacheProvider.hasCapability(4)) {
					this.dropTable(table);
					// the table no longer exists
					exists = changed = false;
				} else {
					// if the drop table is not supported and we were dropping
					// then we can't do anything more
					this.logMessage(2, LogCategory.TABLE.forSource(this.cacheProvider.getLogName()), "Skipped table dropping operation.");
				}
			} else {
				if (this.state.backupHandler == null) {
					state.backupHandler = new TableBackupHandler(this.cacheProvider, options.useTransaction, this.logger);
				}
				this.logMessage(4, LogCategory.TABLE.forSource(this.cacheProvider.getLogName()), "Backup the table '{0}'",
						table.getFullName());

				state.backupHandler.backup(table);

				exists = changed = false;
			}
		}

		if (exists) {
			if (this.cacheProvider.hasCapability(2)) {
				if (this.alterTableSchema(table, columns, targetColumns, options)) {
					changed = true;
				}
			} else {
				this.logMessage(2, LogCategory.TABLE.forSource(this.cacheProvider.getLogName()), "Skipped table schema alteration operation.");
			}
		} else {
			if (this.cacheProvider.hasCapability(1)) {
				table = this.createTable(table, columns, options);
				// flag the table as being created
				changed = exists = state.tableCreated = true;
			} else {
				this.logMessage(2, LogCategory.TABLE.forSource(this.cacheProvider.getLogName()), "Skipped table creation operation.");
			}
		}

		state.tableExisted = exists;

		// reload the table if it has changed
		if (changed) {
			targetColumns = this.cacheProvider.getColumns(table.getCatalog(), table.getSchema(), table.getTable(), null);
		}

		// if we didn't get any columns back then it is an error as we expect
		// the table to exist in one way or another
		if (targetColumns == null || (targetColumns != null && targetColumns.length == 0)) {
			if (!this.cacheProvider.hasCapability(1) && columns != null && columns.length > 0) {
				return this.normalizeColumns(columns);
			} else {
				throw new Exception(StringUtils.format("Unable to retrieve the column information of '{0}' table from '{1}' cache provider.",
						new String[] { table.getTable(), this.cacheProvider.getLogName() }));
			}
		} else {
			return targetColumns;
		}
	}

	/**
	 * Truncates the specified table.
	 *
	 * @param table
	 *        Table to truncate
	 * @exception Exception
	 *            An error occurred while truncating the table
	 */
	protected void truncateTable(TableState state, TableName table, BulkOptions options) throws Exception {
		if (options.backupMode != 0) {
			if (state.backupHandler == null) {
				state.backupHandler = new TruncateBackupHandler(this.cacheProvider, options.useTransaction, this.logger);
			}
			this.logMessage(4, LogCategory.TABLE.forSource(this.cacheProvider.getLogName()), "Backup the table '{0}'",
					table.getFullName());

			state.backupHandler.backup(table);
			this.logMessage(4, LogCategory.TABLE.forSource(this.cacheProvider.getLogName()), "Truncate the table '{0}'.",
					table.getFullName());
		}

		try {
			ColumnUtils.truncateTable(this.cacheProvider, table);
			state.truncated = true;
		} catch (Exception ex) {
			this.logMessage(4, LogCategory.TABLE.forSource(this.cacheProvider.getLogName()), "Unable to truncate the table '{0}'.",
					table.getFullName());
			throw ex;
		}
	}

	/**
	 * Creates the table indicated by the table definition and column information.
	 *
	 * @param table
	 *        Definition of the table to create
	 * @param columns
	 *        Column information for the specified table
	 * @param options
	 *        Bulk operation option
	 *
	 * @throws Exception
	 */
	protected TableName createTable(TableName table, ColumnMetadata[] columns, BulkOptions options) throws Exception {
		// check to see if we got the required parameters

		if (table == null || columns == null || columns.length < 1) {
			throw new Exception("Lack of table name or the column information for creating table.");
		}
		ExpressionList expressions = new ExpressionList();

		for (int i = 0; i < columns.length; i++) {
			ColumnMetadata column = columns[i];
			Column expression = ColumnFactory.fromMetadata(column);
			expression.allowNull = true;

			if (columns[i].getPrecision() == Types.VARCHAR || columns[i].getPrecision() == Types.CHAR) {
				expression.length = Integer.toString(columns[i].getDisplayWidth() * options.lengthMultiplier);
			}

			if (StringUtils.toBoolean(column.getProperty("isUnsigned"), false)) {
				if (this.cacheProvider.getCapabilities().supportsUnsigned) {
					expression.sqlType = ColumnUtils.unsignedTypeName(expression.sqlType);
				} else {
					int typeCode = ColumnUtils.toUnsignedType(column.getPrecision());
					if (typeCode != column.getPrecision()) {
						expression.sqlType = BaseJdbcDriver.getTypeName(typeCode);
						expression.length = "";
					}
				}
			}

			String realDbDataType = column.getProperty("RealDbDataSourceDataType");
			if (realDbDataType != null) {
				expression.sqlType = column.getProperty("RealDbDataSourceDataType");
			}

			if (options.nullableMode == 1) {
				expression.autoIncrement = false;
			}

			expressions.add(expression);
		}

		CreateRequest request = new CreateRequest(null);
		request.setTable(table);
		request.setColumns(expressions);

		DatabaseProvider provider = DatabaseProvider.forName("Sqlite");
		String syntax = provider.formatQuery(request);

		ProtocolRequest statement = new ProtocolRequest(QueryExpression.parse(syntax), 1);
		this.logQuery(this.logger, 4, statement.getConnection(), null);

		ConnectionSession session = null;
		ColumnAlterSpec res = null;
		try {
			session = this.cacheProvider.prepare(statement);
			res = this.cacheProvider.executeQuery(session, new EmptyList(), 0);
		} finally {
			if (res != null) {
				try {
					res.close();
				} catch (Exception ex) {
				}
			}

			if (session != null) {
				try {
					session.close();
				} catch (Exception ex) {
				}
			}
		}

		return table;
	}

	/**
	 * Drops the indicated table.
	 *
	 * @param table
	 *        Definition of the table to drop
	 *
	 * @throws Exception
	 */
	protected void dropTable(TableName table) throws Exception {
		DropRequest request = new DropRequest(null);
		request.setTable(table);

		DatabaseProvider provider = DatabaseProvider.createDefault();
		provider.appendQuery(request);

		String syntax = provider.toSql();

		ProtocolRequest statement = new ProtocolRequest(QueryExpression.parse(syntax), 1);
		this.logQuery(this.logger, 4, statement.getConnection(), null);

		ConnectionSession session = null;
		ColumnAlterSpec res = null;
		try {
			session = this.cacheProvider.prepare(statement);
			res = this.cacheProvider.executeQuery(session, new EmptyList(), 0);
		} finally {
			if (res != null) {
				try {
					res.close();
				} catch (Exception ex) {
				}
			}

			if (session != null) {
				try {
					session.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Compares existing table schemas
	 *
	 * @param columns
	 *        Table column information
	 * @param targetColumns
	 *        Column information for the specified table
	 * @param options
	 *        Bulk operation option
	 *
	 * @throws Exception
	 */
	protected boolean alterTableSchema(TableName table, ColumnMetadata[] columns, ColumnMetadata[] targetColumns, BulkOptions options)
			throws Exception {
		// let's check to see whether we can alter the table
		if (columns != null && targetColumns != null) {
			ColumnDiff cc = diffColumns(columns, targetColumns, options);
			boolean changed = false;
			if (this.cacheProvider.getCapabilities().allowsColumnAddition && cc.newColumns.length > 0) {
				// add columns
				if (this.logger != null) {
					String msg = "Column [{0}] can't be found in the cache.";
					this.logger.logFormatted(5, LogCategory.COMPARE.forSource(this.cacheProvider.getLogName()), msg,
							cc.newColumns[0].getRemarks());
				}

				if (!options.hasFlag(2)) {
					// the options don't allow adding columns to the existing table
					String message = "Unable to cache data. The table schema has been modified.";
					throw Messages.create("", message, new Object[0]);
				}

				try {
					this.addColumns(table, cc.newColumns, options.lengthMultiplier);
					if (this.logger != null) {
						String msg = "The column [{0}] has been added to the schema.";
						this.logger.logFormatted(5, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), msg,
								cc.newColumns[0].getRemarks());
					}
					changed = true;
				} catch (Exception ex) {
					if (this.logger != null) {
						String msg = "Unable to add the column [{0}] to the schema. {1}";
						this.logger.logFormatted(1, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), msg,
								cc.newColumns[0].getRemarks(), StringUtils.describe(ex));
					}
					throw ex;
				}
			} else {
				// Add columns one by one.
				for (ColumnMetadata column : cc.newColumns) {
					if (this.logger != null) {
						String format = "Column [{0}] can't be found in the cache.";
						this.logger.logFormatted(5, LogCategory.COMPARE.forSource(this.cacheProvider.getLogName()), format,
								column.getRemarks());
					}

					if (!options.hasFlag(2)) {
						// the options don't allow adding columns to the existing table
						String message = "Unable to cache data. The table schema has been modified.";
						throw Messages.create("", message, new Object[0]);
					}

					try {
						this.addColumns(table, new ColumnMetadata[] { column }, options.lengthMultiplier);
						if (this.logger != null) {
							String msg = "The column [{0}] has been added to the schema.";
							this.logger.logFormatted(5, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), msg, column.getRemarks());
						}
						changed = true;
					} catch (Exception ex) {
						if (this.logger != null) {
							String msg = "Unable to add the column [{0}] to the schema. {1}";
							this.logger.logFormatted(1, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), msg, column.getRemarks(),
									StringUtils.describe(ex));
						}
						throw ex;
					}
				}
			}

			for (ColumnMapping mapping : cc.modifiedColumns) {
				if (mapping.hasFlag(4)) {
					if (this.logger != null) {
						String message = "Column name [{0}] does not match the name [{1}] found in the cache.";
						this.logger.logFormatted(5, LogCategory.COMPARE.forSource(this.cacheProvider.getLogName()), message,
								mapping.source.getRemarks(), mapping.target.getColumnName());
					}

					if (!options.hasFlag(8)) {
						// Skip renaming the column and any further alteration of it.
						if (this.logger != null) {
							String message = "Skip the rename operation for column [{0}].";
							this.logger.logFormatted(2, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), message,
									mapping.target.getColumnName());
						}
						continue;
					} else {
						// Renames the column
						try {
							this.renameColumn(table, mapping.target, mapping.source);
							if (this.logger != null) {
								String msg = "The column [{0}] has been modify from the schema.";
								this.logger.logFormatted(5, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), msg,
										mapping.source.getRemarks());
							}
							changed = true;
						} catch (Exception ex) {
							if (this.logger != null) {
								String message = "Unable to modify the column [{0}] from the schema. {1}";
								this.logger.logFormatted(1, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), message,
										mapping.source.getRemarks(), StringUtils.describe(ex));
							}
							throw ex;
						}
					}
				}
				// modifies the data type of the column
				if (mapping.hasFlag(2)) {
					if (this.logger != null) {
						String message = "Column [{0}] data type ({1}) mismatches to the data type found in the cache ({2}).";
						this.logger.logFormatted(5, LogCategory.COMPARE.forSource(this.cacheProvider.getLogName()), message,
								mapping.source.getRemarks(), mapping.source.getPrecision(), mapping.target.getPrecision());
					}

					if (!options.hasFlag(32)) {
						// Skip changing the column data type.
						if (this.logger != null) {
							String message = "Skip the data type alteration for column [{0}].";
							this.logger.logFormatted(2, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), message,
									mapping.target.getColumnName());
						}
					} else {
						// Modifies the data type of the column
						try {
							this.changeColumnType(table, mapping.target, mapping.source, options.lengthMultiplier);
							if (this.logger != null) {
								String msg = "The column [{0}] data type has been modified from the schema.";
								this.logger.logFormatted(5, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), msg,
										mapping.source.getRemarks());
							}
							changed = true;
						} catch (Exception ex) {
							if (this.logger != null) {
								String msg = "Unable to modify the column [{0}] data type from the schema. {1}";
								this.logger.logFormatted(1, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), msg,
										mapping.source.getRemarks(), StringUtils.describe(ex));
							}
							throw ex;
						}
					}
				} else if (mapping.hasFlag(1)) {
					if (this.logger != null) {
						String message = "Column [{0}] size ({1}) mismatches the column size found in the cache ({2}).";
						this.logger.logFormatted(2, LogCategory.COMPARE.forSource(this.cacheProvider.getLogName()), message,
								mapping.source.getRemarks(), mapping.source.getDisplayWidth(), mapping.target.getDisplayWidth());
					}

					if (!options.hasFlag(16)) {
						// Skip changing the column size.
						if (this.logger != null) {
							String message = "Skip the column size alteration for column [{0}].";
							this.logger.logFormatted(2, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), message,
									mapping.target.getColumnName());
						}
					} else {
						// Modifies the size of the column
						try {
							this.changeColumnType(table, mapping.target, mapping.source, options.lengthMultiplier);
							if (this.logger != null) {
								String msg = "The column [{0}] size has been modify from the schema.";
								this.logger.logFormatted(5, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), msg,
										mapping.source.getRemarks());
							}
							changed = true;
						} catch (Exception ex) {
							if (this.logger != null) {
								String msg = "Unable to modify the column [{0}] size from the schema. {1}";
								this.logger.logFormatted(1, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), msg,
										mapping.source.getRemarks(), StringUtils.describe(ex));
							}
							throw ex;
						}
					}
				}
			}

			for (ColumnMetadata column : cc.droppedColumns) {
				if (this.logger != null) {
					String message = "Column [{0}] in the cache can't be found from the schema.";
					this.logger.logFormatted(5, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), message,
							column.getColumnName());
				}

				if (!options.hasFlag(4)) {
					// Skip dropping the column.
					if (this.logger != null) {
						String message = "Skip the drop column operation for column [{0}].";
						this.logger.logFormatted(2, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), message,
								column.getColumnName());
					}
				} else {
					// Drop columns of the table which do not
					// exist in the compared column set.
					try {
						this.dropColumn(table, column);
						if (this.logger != null) {
							String msg = "The column [{0}] has been drop from the schema.";
							this.logger.logFormatted(5, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), msg,
									column.getRemarks());
						}
					} catch (Exception ex) {
						if (this.logger != null) {
							String message = "Unable to drop the column [{0}] from the schema. {1}";
							this.logger.logFormatted(1, LogCategory.ALTER.forSource(this.cacheProvider.getLogName()), message,
									column.getRemarks(), StringUtils.describe(ex));
						}
						throw ex;
					}
				}
			}

			return changed;
		}

		return false;
	}

	/**
	 * Adds the each column indicated into the table.
	 *
	 * @param table
	 *        Table to alter
	 * @param columns
	 *        Column information for the specified table
	 * @param lengthMultiplier
	 *        Length multiplier for character columns
	 * @throws Exception
	 */
	protected void addColumns(TableName table, ColumnMetadata[] columns, int lengthMultiplier) throws Exception {
		// check to see if we got the required parameters
		if (table == null || columns == null || columns.length == 0) {
			throw new Exception("Lack of table name or the column information for adding column.");
		}

		ExpressionList expressions = new ExpressionList();
		for (ColumnMetadata column : columns) {
			Column expression = ColumnFactory.fromMetadata(column);
			expression.allowNull = true;
			if (column.getPrecision() == Types.VARCHAR || column.getPrecision() == Types.CHAR) {
				if (column.getDisplayWidth() == -1) {
					expression.length = Integer.toString(Integer.MAX_VALUE);
				} else {
					expression.length = Integer.toString(column.getDisplayWidth() * lengthMultiplier);
				}
			}
			expressions.add(expression);
		}

		AddColumnOperation operation = new AddColumnOperation(expressions, false, false);
		TableRequest request = new TableRequest(false, operation);
		request.setTable(table);

		DatabaseProvider provider = DatabaseProvider.forName("Sqlite");
		String syntax = provider.formatQuery(request);

		ProtocolRequest statement = new ProtocolRequest(QueryExpression.parse(syntax), 1);
		this.logQuery(this.logger, 4, statement.getConnection(), null);

		ConnectionSession session = null;
		ColumnAlterSpec res = null;
		try {
			session = this.cacheProvider.prepare(statement);
			res = this.cacheProvider.executeQuery(session, new EmptyList(), 0);
		} finally {
			if (res != null) {
				try {
					res.close();
				} catch (Exception ex) {
				}
			}

			if (session != null) {
				try {
					session.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * modifies the data type of the column indicated.
	 *
	 * @param table
	 *        Table to alter
	 * @param currentColumn
	 *        Column information to change the data type
	 * @param targetColumn
	 *        Column information final data type
	 * @param lengthMultiplier
	 *        Length multiplier for character columns
	 * @throws Exception
	 */
	protected void changeColumnType(TableName table, ColumnMetadata currentColumn, ColumnMetadata targetColumn, int lengthMultiplier)
			throws Exception {
		// check to see if we got the required parameters
		if (table == null || currentColumn == null || targetColumn == null) {
			throw new Exception("Lack of the table name or the column information for changing column data type or column size or scale.");
		}

		ExpressionList expressions = new ExpressionList();

		Column expression = ColumnFactory.fromMetadata(targetColumn);
		expression.name = currentColumn.getColumnName();

		if (targetColumn.getPrecision() == Types.VARCHAR || targetColumn.getPrecision() == Types.CHAR) {
			expression.length = Integer.toString(targetColumn.getDisplayWidth() * lengthMultiplier);
		} else if (targetColumn.getPrecision() == Types.DECIMAL) {
			if (currentColumn.getMaxLength() > targetColumn.getMaxLength()) {
				expression.length = Integer.toString(currentColumn.getMaxLength());
			}

			if (currentColumn.getColumnType() > targetColumn.getColumnType()) {
				expression.scale = Integer.toString(currentColumn.getColumnType());
			}
		}

		expressions.add(expression);

		AlterColumnStatement operation = new AlterColumnStatement(expressions);

		TableRequest request = new TableRequest(null);
		request.setTable(table);
		request.setOperation(operation);

		DatabaseProvider provider = DatabaseProvider.createDefault();
		provider.appendQuery(request);
		String syntax = provider.toSql();

		ProtocolRequest statement = new ProtocolRequest(QueryExpression.parse(syntax), 1);
		this.logQuery(this.logger, 4, statement.getConnection(), null);

		ConnectionSession session = null;
		ColumnAlterSpec res = null;
		try {
			session = this.cacheProvider.prepare(statement);
			res = this.cacheProvider.executeQuery(session, new EmptyList(), 0);
		} finally {
			if (res != null) {
				try {
					res.close();
				} catch (Exception ex) {
				}
			}

			if (session != null) {
				try {
					session.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Renames the column name with alias indicated.
	 *
	 * @param table
	 *        Table to alter
	 * @param currentColumn
	 *        Column information to rename
	 * @param targetColumn
	 *        Column information final name of the column
	 * @throws Exception
	 */
	protected void renameColumn(TableName table, ColumnMetadata currentColumn, ColumnMetadata targetColumn) throws Exception {
		// check to see if we got the required parameters
		if (table == null || currentColumn == null || targetColumn == null) {
			throw new Exception("Lack of the table name or the column information for changing column name.");
		}

		ColumnReference oldReference = new ColumnReference(currentColumn.getColumnName());
		ColumnReference newReference = new ColumnReference(targetColumn.getRemarks());

		RenameColumnAction operation = new RenameColumnAction(oldReference, newReference);

		TableRequest request = new TableRequest(null);
		request.setTable(table);
		request.setOperation(operation);

		DatabaseProvider provider = DatabaseProvider.createDefault();
		provider.appendQuery(request);
		String syntax = provider.toSql();

		ProtocolRequest statement = new ProtocolRequest(QueryExpression.parse(syntax), 1);

		ConnectionSession session = null;
		ColumnAlterSpec res = null;
		try {
			session = this.cacheProvider.prepare(statement);
			res = this.cacheProvider.executeQuery(session, new EmptyList(), 0);
		} finally {
			if (res != null) {
				try {
					res.close();
				} catch (Exception ex) {
				}
			}

			if (session != null) {
				try {
					session.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Drops the column with name indicated.
	 *
	 * @param table
	 *        Table to alter
	 * @param column
	 *        Column information to drop
	 * @throws Exception
	 */
	protected void dropColumn(TableName table, ColumnMetadata column) throws Exception {
		String columnName = column.getColumnName();
		// check to see if we got the required parameters
		if (table == null || StringUtils.isEmpty(columnName)) {
			throw new Exception("Lack of the table name or the column name for dropping column.");
		}

		Column droppedColumn = new Column();
		ExpressionList expressions = new ExpressionList();
		expressions.add(droppedColumn);

		droppedColumn.name = columnName;

		DropColumnOperation operation = new DropColumnOperation(expressions, false);
		TableRequest request = new TableRequest(false, operation);
		request.setTable(table);

		DatabaseProvider provider = DatabaseProvider.forName("Sqlite");
		String syntax = provider.formatQuery(request);

		ProtocolRequest statement = new ProtocolRequest(QueryExpression.parse(syntax), 1);
		this.logQuery(this.logger, 4, statement.getConnection(), null);

		ConnectionSession session = null;
		ColumnAlterSpec res = null;
		try {
			session = this.cacheProvider.prepare(statement);
			res = this.cacheProvider.executeQuery(session, new EmptyList(), 0);
		} finally {
			if (res != null) {
				try {
					res.close();
				} catch (Exception ex) {
				}
			}

			if (session != null) {
				try {
					session.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	protected int compareColumnTypes(ColumnMetadata currentColumn, ColumnMetadata targetColumn) {
		int currentType = currentColumn.getPrecision();
		int targetType = targetColumn.getPrecision();

		if (this.integerTypes == null) {
			this.integerTypes = new ArrayList<Integer>();
			this.integerTypes.add(-6);// tinyInt
			this.integerTypes.add(5);// int16
			this.integerTypes.add(4);// int32
			this.integerTypes.add(-5);// int64
		}

		if (this.floatingTypes == null) {
			this.floatingTypes = new ArrayList<Integer>();
			this.floatingTypes.add(6);// float
			this.floatingTypes.add(8);// double
		}

		if (currentType != targetType) {
			if (integerTypes.contains(currentType) && integerTypes.contains(targetType)) {
				if (this.isWidening(currentType, targetType, integerTypes)) {
					return 2;
				}
			} else if (floatingTypes.contains(currentType) && floatingTypes.contains(targetType)) {
				if (this.isWidening(currentType, targetType, floatingTypes)) {
					return 2;
				}
			}
		}
		return 0;
	}

	protected int checkSizeChange(ColumnMetadata currentColumn, ColumnMetadata targetColumn, int lengthMultiplier) {
		TypeInfo typeInfo = null;
		try {
			typeInfo = cacheProvider.getTypeInfo(targetColumn.getSystemDataType(), targetColumn.getDisplayWidth(), targetColumn.getMaxLength(),
					targetColumn.getColumnType());
		} catch (Exception e) {
			// Ignore the error and continue;
		}

		int currentType = currentColumn.getPrecision();
		if (currentType != targetColumn.getPrecision()) {
			return 0;
		}

		switch (currentType) {
		case Types.CHAR:
		case Types.VARCHAR: {
			if (currentColumn.getDisplayWidth() != -1 && currentColumn.getDisplayWidth() > targetColumn.getDisplayWidth() / lengthMultiplier) {
				if (typeInfo != null && typeInfo.lengthAdjustable) {
					return 0;
				}
				return 1;
			}
		}
			break;
		case Types.TIME:
		case Types.TIMESTAMP: {
			if (currentColumn.getColumnType() > targetColumn.getColumnType()) {
				if (typeInfo != null && typeInfo.precisionAdjustable) {
					return 0;
				}
				return 1;
			}
		}
			break;
		case Types.FLOAT:
		case Types.DOUBLE: {
			if (currentColumn.getMaxLength() > targetColumn.getMaxLength()) {
				if (typeInfo != null && typeInfo.precisionAdjustable) {
					return 0;
				}
				return 1;
			}
		}
			break;
		case Types.DECIMAL: {
			if (currentColumn.getMaxLength() > targetColumn.getMaxLength() || currentColumn.getColumnType() > targetColumn.getColumnType()) {
				if (typeInfo != null && typeInfo.precisionAdjustable) {
					return 0;
				}
				return 1;
			}
		}
			break;
		default:
			break;
		}

		return 0;
	}

	protected ColumnMapping compareColumns(ColumnMetadata currentColumn, ColumnMetadata targetColumn, BulkOptions options) {
		int flags = 0;

		// check column name cases
		String columnCurrentName = currentColumn.getColumnName();
		String columnCurrentRemarks = currentColumn.getRemarks();

		String targetColumnName = targetColumn.getColumnName();

		if (!ColumnUtils.equalsNullable(columnCurrentRemarks, targetColumnName, options.caseSensitive)
				&& ColumnUtils.equalsNullable(columnCurrentName, targetColumnName, options.caseSensitive)) {
			flags |= 4;
		}

		// check column data types
		flags |= this.compareColumnTypes(currentColumn, targetColumn);

		// check column type size
		flags |= this.checkSizeChange(currentColumn, targetColumn, options.lengthMultiplier);

		return new ColumnMapping(currentColumn, targetColumn, flags);
	}

	protected void logMessage(int level, SqlFragment category, String message, Object... args) {
		if (this.logger != null) {
			this.logger.logFormatted(level, category, message, args);
		}
	}

	protected static String formatParameters(EmptyList parameters) {
		StringBuffer buf = new StringBuffer();
		if (parameters != null) {
			int iParam = 1;
			for (ValueFormatter2 param : parameters) {
				if (buf.length() > 0) {
					buf.append(","); //$NON-NLS-1$
				}
				String name = param.getName();
				if (name == null) {
					name = "p" + iParam; //$NON-NLS-1$
				}

				String value = param.format();

				if (value == null) {
					value = "NULL"; //$NON-NLS-1$
				}
				buf.append(name).append("=").append("'").append(value).append("'"); //$NON-NLS-1$
				iParam++;
			}
		}
		return buf.toString();
	}

	protected void logQuery(ConnectionLogger logger, int level, QueryExpression query, EmptyList parameters) {
		if (logger != null && query != null) {
			// Executing cache query: [<query>] Args: [<args>].
			StringBuffer buf = new StringBuffer();
			buf.append(LogMessages.format("Executing cache query: [{0}]", new Object[] { query.getText() }));
			String args = formatParameters(parameters);
			if (!StringUtils.isEmpty(args)) {
				buf.append(" ").append(LogMessages.format("Args: [{0}].", new Object[] { args })); //$NON-NLS-1$
			}
			logger.logFormatted(level, LogCategory.COMPARE.forSource(this.cacheProvider.getLogName()), buf.toString());
		}
	}

	/**
	 * Optimizes the merge action mode.
	 *
	 * @param logger
	 *        Logger
	 * @param table
	 *        Table to merge
	 * @param state
	 *        Table state
	 * @param currentMode
	 *        Current merge action mode
	 * @param options
	 *        Bulk operation option
	 *
	 * @return Merge action mode
	 */
	private int optimizeAction(ConnectionLogger logger, TableName table, TableState state, int currentMode, BulkOptions options) {
		if (options.historyEnabled) {
			if (options.insertOnly) {
				return 3;
			}
			return 1;
		}

		if (currentMode == 1 || currentMode == 2) {
			if ((!state.tableCreated && !state.truncated) || options.forceOptimize) {
				boolean hasPkColumn = false;
				for (ColumnMetadata columnMeta : state.cachedColumns) {
					if (columnMeta.isCurrency()) {
						hasPkColumn = true;
						break;
					}
				}

				if (hasPkColumn || (cacheProvider.getCapabilities().supportsMerge && options.mergeMode == 1
						&& options.excludedNames != null && options.excludedNames.length > 0)) {
					if (options.excludeEnabled) {
						return 6;
					}
					return currentMode;
				}

				if (logger != null) {
					logger.logFormatted(5, LogCategory.OPTIMIZE.forSource(this.cacheProvider.getLogName()),
							"Optimize the action to Insert Only since there's no primary key found in the table '{0}'",
							table.getQuoted('[', ']'));
				}

				return 3;
			}

			return 3;
		}

		return currentMode;
	}

	/**
	 * Determines the column differences between the specified table and the columns indicated.
	 *
	 * @param columns
	 *        Columns used for comparison
	 * @param targetColumns
	 *        Column information for the specified table
	 * @return Column difference containing new, modified and dropped columns
	 */
	private ColumnDiff diffColumns(ColumnMetadata[] columns, ColumnMetadata[] targetColumns, BulkOptions options) throws Exception {
		List newColumns = new ArrayList();
		List modifiedColumns = new ArrayList();
		ColumnFilter droppedColumns = new ColumnFilter(targetColumns);
		for (ColumnMetadata column : columns) {
			// first, retrieve it using the resolved column name
			int tableColumnIndex = ColumnUtils.indexOfColumn(targetColumns, column.getRemarks(), options.caseSensitive);
			if (tableColumnIndex == -1) {
				// if that column doesn't exist, then retrieve it using the column name
				tableColumnIndex = ColumnUtils.indexOfColumn(targetColumns, column.getColumnName(), options.caseSensitive);
			}

			if (tableColumnIndex > -1) {
				ColumnMetadata targetColumn = targetColumns[tableColumnIndex];
				// compare both columns (hence, ignores potentially different order)
				ColumnMapping mapping = this.compareColumns(column, targetColumn, options);

				// remove this column from the table set
				droppedColumns.remove(targetColumn);

				// add it to the modified columns list (if it is different than the table's relative column)
				if (mapping.flags > 0) {
					modifiedColumns.add(mapping);
				}
			} else {
				// add it to the new columns list
				newColumns.add(column);
			}
		}

		ColumnDiff diff = new ColumnDiff();
		diff.newColumns = (ColumnMetadata[]) newColumns.toArray(new ColumnMetadata[newColumns.size()]);
		diff.modifiedColumns = (ColumnMapping[]) modifiedColumns.toArray(new ColumnMapping[modifiedColumns.size()]);
		diff.droppedColumns = droppedColumns.toArray();
		return diff;
	}

	/**
	 * Creates transfer operation. The operation is created using bulk writer mode and action mode.
	 *
	 * @param options
	 *        Bulk operation option
	 * @param mode
	 *        Bulk operation mode
	 *
	 * @return Actual row transfer pipeline
	 */
	private RowTransferrer createTransferrer(BulkOptions options, int mode) throws Exception {
		if (options.hasMode(2)) {
			switch (mode) {
			case 1:
				return new InsertTransferrer(this.cacheProvider, this.logger, this.bulkSize);
			case 2:
				return new UpdateTransferrer(this.cacheProvider, this.logger, this.bulkSize);
			case 3:
				return new InsertOnlyTransferrer(this.cacheProvider, this.logger, this.bulkSize);
			case 4:
				return new MergeTransferrer(this.cacheProvider, this.logger, this.bulkSize);
			case 5:
				return new UpsertTransferrer(this.cacheProvider, this.logger, this.bulkSize);
			case 6:
				return new BatchTransferrer(this.cacheProvider, this.logger, this.bulkSize);
			default:
				throw new Exception("Unable the transfer rows because the 'Bulk Write Mode' is not supported.");
			}
		}

		if (options.hasMode(4)) {
			if (options.historyEnabled) {
				return new InsertTransferrer(this.cacheProvider, this.logger, this.bulkSize);
			} else {
				return new StreamTransferrer(this.cacheProvider, this.logger, this.bulkSize);
			}
		}

		throw new Exception("Unable the transfer rows because the 'Bulk Transfer Action' is not supported.");
	}

	/**
	 * Merges the columns with the column information of the specified table, without altering the table.
	 *
	 * @param columns
	 *        Columns to merge
	 * @param targetColumns
	 *        Column information for the specified table
	 * @param options
	 *        Bulk operation option
	 * @return Merged columns
	 */
	private ColumnMetadata[] mergeColumns(ColumnMetadata[] columns, ColumnMetadata[] targetColumns, BulkOptions options) throws Exception {
		if (targetColumns == null || targetColumns.length == 0) {
			return this.normalizeColumns(columns);
		}

		// interpret the merge mode
		if (options.hasMode(1)) {
			if (options.hasFlag(1)) {
				return this.normalizeColumns(columns);
			}
		}

		ColumnDiff cc = diffColumns(columns, targetColumns, options);
		ColumnFilter mergedColumns = new ColumnFilter(targetColumns);

		// add all the new columns
		for (ColumnMetadata column : cc.newColumns) {
			if (!options.hasFlag(2)) {
				// the options don't allow adding columns to the existing table
				String message = "Unable to cache data. The table schema has been modified.";
				throw Messages.create("", message, new Object[0]);
			}
			mergedColumns.add(column);
		}

		// update the columns which have changed
		for (ColumnMapping mapping : cc.modifiedColumns) {
			// check the case of the column
			if (mapping.hasFlag(4)) {
				if (!options.hasFlag(8)) {
					continue;
				}

				ColumnMetadata column = mapping.target;
				int index = mergedColumns.indexOf(column);
				if (index > -1) {
					column = ColumnMetadata.copyWith(column, column.getOrdinal(), column.getCatalogName(), column.getSchemaName(),
							column.getTableName(), column.getAlias(), mapping.source.getRemarks(), mapping.source.getRemarks(), column.getPrecision(),
							column.getScale(), column.getDisplayWidth(), column.getMaxLength(), column.getColumnType(), column.isReadOnly(),
							column.isSearchable(), column.isSigned(), column.isCaseSensitive(), column.isAutoIncrement(), column.isCurrency(),
							column.isNullable(), column.getFormat(), column.getHint());

					mergedColumns.replace(index, column);
				}
			}

			int length = mapping.source.getDisplayWidth();
			if (mapping.source.getPrecision() == Types.VARCHAR || mapping.source.getPrecision() == Types.CHAR) {
				length = mapping.source.getDisplayWidth() * options.lengthMultiplier;
			}

			// modify the column data type
			if (mapping.hasFlag(2)) {
				if (options.hasFlag(32)) {
					ColumnMetadata column = mapping.target;
					int index = mergedColumns.indexOf(column);
					if (index > -1) {
						column = ColumnMetadata.copyWith(column, column.getOrdinal(), column.getCatalogName(), column.getSchemaName(),
								column.getTableName(), column.getAlias(), column.getColumnName(), column.getRemarks(),
								mapping.source.getPrecision(), mapping.source.getScale(), length, mapping.source.getMaxLength(),
								mapping.source.getColumnType(), column.isReadOnly(), column.isSearchable(), column.isSigned(),
								column.isCaseSensitive(), column.isAutoIncrement(), column.isCurrency(), column.isNullable(), column.getFormat(),
								column.getHint());

						mergedColumns.replace(index, column);
					}
				}
			} // modify the column size or scale
			else if (mapping.hasFlag(1)) {
				if (options.hasFlag(16)) {
					ColumnMetadata column = mapping.target;
					int index = mergedColumns.indexOf(column);
					if (index > -1) {
						column = ColumnMetadata.copyWith(column, column.getOrdinal(), column.getCatalogName(), column.getSchemaName(),
								column.getTableName(), column.getAlias(), column.getColumnName(), column.getRemarks(), column.getPrecision(),
								column.getScale(), length, Math.max(column.getMaxLength(), mapping.source.getMaxLength()),
								Math.max(column.getColumnType(), mapping.source.getColumnType()), column.isReadOnly(),
								column.isSearchable(), column.isSigned(), column.isCaseSensitive(), column.isAutoIncrement(), column.isCurrency(),
								column.isNullable(), column.getFormat(), column.getHint());

						mergedColumns.replace(index, column);
					}
				}
			}
		}

		// drop the columns
		for (ColumnMetadata column : cc.droppedColumns) {
			if (options.hasFlag(4)) {
				mergedColumns.remove(column);
			}
		}

		return mergedColumns.toArray();
	}

	private ColumnMetadata[] normalizeColumns(ColumnMetadata[] columns) throws Exception {
		ColumnMetadata[] newColumns = new ColumnMetadata[columns.length];
		for (int i = 0; i < columns.length; i++) {
			ColumnMetadata column = columns[i];
			String desiredName = column.getRemarks() != null ? column.getRemarks() : column.getColumnName();
			String tableName = column.getAlias() != null ? column.getAlias() : column.getTableName();
			int columnType = -1;
			// get the type name
			TypeInfo info = this.cacheProvider.getTypeInfo(BaseJdbcDriver.getTypeName(column.getPrecision()), column.getDisplayWidth(),
					column.getMaxLength(), column.getColumnType());
			// format the type information
			String[] typeInfo = BaseJdbcDriver.formatTypeSpec(info, column.getDisplayWidth(), column.getMaxLength(), column.getColumnType());

			int displayWidth;
			int maxLength;
			if (StringUtils.equalsIgnoreCase("MAX", typeInfo[1])) {
				displayWidth = -1;
				maxLength = -1;
				columnType = -1;
			} else {
				displayWidth = StringUtils.parseInt(typeInfo[1], -1);
				maxLength = StringUtils.parseInt(typeInfo[1], -1);

				if (StringUtils.isEmpty(typeInfo[2])) {
					columnType = -1;
				} else {
					columnType = StringUtils.parseInt(typeInfo[2], -1);
				}
			}

			newColumns[i] = ColumnMetadata.copyWith(column, column.getOrdinal(), column.getCatalogName(), column.getSchemaName(), tableName,
					tableName, desiredName, desiredName, info.getDataType(), column.getScale(), displayWidth, maxLength, columnType,
					column.isReadOnly(), column.isSearchable(), column.isSigned(), column.isCaseSensitive(), column.isAutoIncrement(),
					column.isCurrency(), column.isNullable(), column.getFormat(), column.getHint());
		}
		return newColumns;
	}

	/**
	 * Checks if the specified columns contain any history columns.
	 *
	 * @param columns
	 *        Columns to verify
	 * @return Check result, true if contains history columns
	 */
	private boolean hasHistoryColumns(ColumnMetadata[] columns) {
		for (int i = 0; i < columns.length; i++) {
			String columnName = columns[i].getColumnName();
			if (StringUtils.equalsIgnoreCase(columnName, "_cdatasync_start")
					|| StringUtils.equalsIgnoreCase(columnName, "_cdatasync_end")
					|| StringUtils.equalsIgnoreCase(columnName, "_cdatasync_active")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Filter columns with excluded columns if necessary.
	 *
	 * @param columns
	 *        Columns to filter
	 * @param fields
	 *        Excluded columns
	 * @param logger
	 *        Cache connection logger
	 * @return Columns which has been filter by columns specified
	 */
	private ColumnMetadata[] filterColumns(ColumnMetadata[] columns, String[] fields, ConnectionLogger logger) {
		if (columns == null) {
			return columns;
		}
		ArrayList newColumns = new ArrayList();
		for (int i = 0; i < columns.length; ++i) {
			ColumnMetadata column = columns[i];
			if (column.isAutoIncrement()) {
				// skip columns flagged as Read Only, since they can't be written
				if (logger != null) {
					logger.logMessage(5, "Discard the readOnly column: " + column.getColumnName(), "");
				}
			} else if (column.isCurrency() || StringUtils.contains(fields, column.getColumnName()) || column.isCaseSensitive()) {
				newColumns.add(column);
			} else {
				newColumns.add(ColumnMetadata.copyWith(column, column.getOrdinal(), column.getCatalogName(), column.getSchemaName(),
						column.getTableName(), column.getAlias(), column.getColumnName(), column.getRemarks(), column.getPrecision(),
						column.getScale(), column.getDisplayWidth(), column.getMaxLength(), column.getColumnType(), column.isReadOnly(),
						column.isSearchable(), column.isSigned(), true, column.isAutoIncrement(), column.isCurrency(), column.isNullable(),
						column.getFormat(), column.getHint()));
			}
		}
		return (ColumnMetadata[]) newColumns.toArray(new ColumnMetadata[0]);
	}

	private boolean isWidening(int fromType, int toType, List<Integer> typeList) {
		// The greater index is the wider data type then the lower index,
		int startIndex = typeList.indexOf(fromType);
		int endIndex = typeList.indexOf(toType);
		if (startIndex > endIndex) {
			return true;
		}
		return false;
	}
}
