/*
 * Adapts the base dialect to Synapse: it reports transactions as unsupported and temp tables as
 * supported, and it merges staged temp-table rows into a destination with generated MERGE SQL.
 * mergeTempTable checks both names, reads the temp table's columns through getColumns, and rejects
 * more than 1020 columns before calling buildMergeStatements. That method runs one combined MERGE,
 * or, above 510 columns, an update MERGE followed by an insert MERGE. alterTable may change
 * bulkOptions.mergeMode, which alters how rows are matched. getDefaultCatalogAndSchema resolves
 * defaults from two system tables.
 */
package ObroVo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 *A dialect class for the Synapse Table Driver
 */
public class SynapseDialect extends BaseDialect {
	/**
	 * Creates a new instance with a specified connection config.
	 * @param config the connection config.
	 */
	public SynapseDialect(MetadataSource config) {
		super(config);
	}
	
	@Override
	public DriverCapabilities getCapabilities() {
		// Starts from the base capabilities and overrides only the transaction and temp-table
		// flags.
		DriverCapabilities settings = super.getCapabilities();
		settings.supportsTransactions = false;
		settings.supportsTempTables = true;
		return settings;
	}
	
	@Override
	public AlterTableResult alterTable(ColumnAlterSpec table, TableName tableName, BulkOptions bulkOptions) throws Exception {
		// A null column array counts as zero currency columns, so nothing changes.
		int count = 0;
		ColumnMetadata[] columns = table.getColumns();
		if (columns != null) {
			for (ColumnMetadata column : columns) {
				if (column.isCurrency()) {
					count++;
				}
			}
		}
		// With two or more currency columns, a mergeMode of 0 becomes 1; any other mode is kept.
		// The caller's bulkOptions object is changed, so buildMergeStatements later sees mode 1.
		// Example: two currency columns with mode 0 give mode 1; one currency column leaves mode
		// 0.
		if (count > 1) {
			if (bulkOptions.mergeMode == 0) {
				bulkOptions.mergeMode = 1;
			}
		}
		return super.alterTable(table, tableName, bulkOptions);
	}

	@Override
	public String getProductName() {
		// This is the source name in every exception that mergeTempTable raises.
		return "CDATASynapse";
	}
	
	@Override
	protected RowConverter createRowConverter() {
		return new RowConverter(this, true, true);
	}

	@Override
	public void mergeTempTable(TableName tempTable, TableName destinationTable, BulkOptions bulkOptions) throws Exception {
		// Both tables need a non-empty table part. If either is missing, the error reports UNKNOWN
		// for both names.
		if ((tempTable == null) || StringUtils.isNullOrEmpty(tempTable.getTable())
				|| (destinationTable == null) || StringUtils.isNullOrEmpty(destinationTable.getTable())) {
			throw DataAccessMessages.createException(getProductName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", 
					new Object[] {"UNKNOWN", "UNKNOWN",
					"Both the source table name and the temp table name are required."});
		}

		
		TableName destTableName = new TableName(normalizeName(destinationTable.getCatalog()), normalizeName( destinationTable.getSchema()), normalizeName(destinationTable.getTable()));
		ColumnMetadata[] columns = null;
		Exception exception = null;
		// A getColumns failure is held instead of thrown. Columns then stays null, and the finally
		// block throws with the held message attached alongside both table names.
		try {
			columns = getColumns(tempTable.getCatalog(), tempTable.getSchema(), tempTable.getTable(), null);
		} catch (Exception e) {
			exception = e; 
		} finally {
			// The fixed text is used when getColumns returns nothing without failing.
			if ((columns == null) || (columns.length == 0)) {
				throw DataAccessMessages.createException(getProductName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", 
						new Object[] {tempTable.getQualifiedName(), quoteTableName(destTableName), 
						exception != null ? StringUtils.getMessage(exception) : "Failed to retrieve the source table schema"});
			}
		}
		
		// A table with 1020 columns passes; one with 1021 fails before any SQL is built.
		if (columns.length > 1020) {
			throw DataAccessMessages.createException(getProductName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[] {tempTable.getQualifiedName(), quoteTableName(destTableName), 
					DataAccessMessages.formatMessage("Azure Synapse does not support merging with column counts over 1020.")});		
		}
		
		// Any failure while building or running the statements is rethrown with both table names
		// attached.
		try {
			buildMergeStatements(this, tempTable, columns, destTableName, bulkOptions);		
		} catch (Exception ex) {
			throw DataAccessMessages.createException(getProductName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[] {tempTable.getQualifiedName(), quoteTableName(destTableName), 
					StringUtils.getMessage(ex)});
		}
	}

	@Override
	public void createTempTable(TableName tableName, boolean queryBased) throws Exception {
		// Existence is probed through getColumns. Any exception there is swallowed and the table
		// is treated as absent, in which case the method does nothing.
		boolean exists = false;
		try {
			ColumnMetadata[] columns = getColumns(tableName.getCatalog(), tableName.getSchema(), tableName.getTable(), null);
			if ((columns != null) && (columns.length > 0)) {
				exists = true;
			}
		} catch (Exception ex) {}
		if (exists) {
			// A DROP for the existing table is rendered through a default DatabaseProvider and
			// parsed into a request.
			DropRequest dropRequest = new DropRequest(null);
			dropRequest.setTable(tableName);
			DatabaseProvider p = DatabaseProvider.createDefault();
			p.appendQuery(dropRequest);
			ProtocolRequest request = new ProtocolRequest(QueryExpression.parse(p.toSql()), 1);
			ConnectionSession session = null;
			ColumnAlterSpec resultSet = null;
			try {
				// The finally block closes resources even when prepare or executeQuery throws.
				// Close errors are ignored so they cannot replace that exception.
				session = prepare(request);
				resultSet = executeQuery(session, new EmptyList(), 0);
			} finally {	
				if (resultSet != null) {
					try {
						resultSet.close();
					} catch (Exception e) {}
				}
				if (session != null) {
					try {
						session.close();
					} catch (Exception e) {}
				}
			}
		}
	}
	/**
	 * Runs on the given driver, which mergeTempTable passes as this dialect. S is the alias for
	 * the temp table and D for the destination.
	 */
	private void buildMergeStatements(BaseJdbcDriver connection, TableName tempTable, ColumnMetadata[] columns, TableName destinationTable, BulkOptions bulkOptions) throws Exception {
		String tempTableName = connection.quoteTableName(tempTable);
		String tempTableAlias = "S";
		String destTableName = connection.quoteTableName(destinationTable);
		String destTableAlias = "D";
		
		StringBuilder onClause = new StringBuilder();
		StringBuilder onListClause = new StringBuilder();
		StringBuilder updateClause = new StringBuilder();
		StringBuilder insertColumList = new StringBuilder();
		StringBuilder insertValueList = new StringBuilder();
		
		for (ColumnMetadata column : columns) {
			String destColumnName = connection.quoteIdentifier(column.getColumnName());
			String destColumnNameWithoutDelimiter = destColumnName;
			boolean skipUpdate = false;
			// Key columns go into the ON clause and are left out of UPDATE SET. Other columns go
			// into both the fallback match list and UPDATE SET, and every column goes into the
			// insert lists. Example, without quotes: for id (key), name and price, ON is
			// D.id=S.id, the fallback list is D.name=S.name AND D.price=S.price, and INSERT (id,
			// name, price) VALUES (S.id, S.name, S.price).
			if (ColumnUtils.isKeyColumn(column, bulkOptions)) {
				if (onClause.length() > 0) {
					onClause.append(" AND ");
				}
				onClause.append(destTableAlias).append(".").append(destColumnNameWithoutDelimiter);
				onClause.append("=").append(tempTableAlias).append(".").append(destColumnName);
				skipUpdate = true;
			} else {
				if (onListClause.length() > 0) {
					onListClause.append(" AND ");
				}
				onListClause.append(destTableAlias).append(".").append(destColumnNameWithoutDelimiter);
				onListClause.append("=").append(tempTableAlias).append(".").append(destColumnName);
			}
			if (!skipUpdate) {
				if (updateClause.length() > 0) {
					updateClause.append(", ");
				}
				updateClause.append(destTableAlias).append(".").append(destColumnNameWithoutDelimiter);
				updateClause.append("=").append(tempTableAlias).append(".").append(destColumnName);				
			}
			if (insertColumList.length() > 0) {
				insertColumList.append(", ");
			}
			insertColumList.append(destColumnNameWithoutDelimiter);
			if (insertValueList.length() > 0) {
				insertValueList.append(", ");
			}
			insertValueList.append(tempTableAlias).append(".").append(destColumnName);
		}
		// In mode 1 with keyColumns set, the ON clause is rebuilt from those names alone,
		// replacing the key columns the loop found. The update and insert lists stay as built.
		if ((bulkOptions.mergeMode == 1) && (bulkOptions.keyColumns != null)) {
			String[] matchColumns = bulkOptions.keyColumns;
			onClause = new StringBuilder();
			for (String matchColumn : matchColumns) {
				String destColumnName = connection.quoteIdentifier(matchColumn);
				String destColumnNameWithoutDelimiter = destColumnName;
				if (onClause.length() > 0) {
					onClause.append(" AND ");
				}
				onClause.append(destTableAlias).append(".").append(destColumnNameWithoutDelimiter);
				onClause.append("=").append(tempTableAlias).append(".").append(destColumnName);
			}
		}
		
		// Wide tables are merged with separate update and insert statements.
		if (columns.length > 510) {
			// Each wide statement carries only one action. Both use the key ON clause, or the
			// non-key match list when no key column was found.
			StringBuilder updateStatement = new StringBuilder();
			StringBuilder insertStatement = new StringBuilder();
			
			updateStatement.append("MERGE INTO ").append(destTableName).append(" AS ").append(destTableAlias).append(" USING ").append(" ").append(tempTableName).append(" AS ").append(tempTableAlias);
			updateStatement.append(" ON (").append(onClause.length() > 0 ? onClause : onListClause).append(")").append(" WHEN MATCHED THEN").append(" UPDATE SET ").append(updateClause);
			insertStatement.append("MERGE INTO ").append(destTableName).append(" AS ").append(destTableAlias).append(" USING ").append(" ").append(tempTableName).append(" AS ").append(tempTableAlias);
			insertStatement.append(" ON (").append(onClause.length() > 0 ? onClause : onListClause).append(")").append(" WHEN NOT MATCHED THEN").append(" INSERT (").append(insertColumList).append(")");
			insertStatement.append(" VALUES (").append(insertValueList).append(");");
			
			ProtocolRequest updateRequest = new ProtocolRequest(QueryExpression.parse(updateStatement.toString()), 1);	
			ProtocolRequest insertRequest = new ProtocolRequest(QueryExpression.parse(insertStatement.toString()), 1);	
			ConnectionSession session = null;
			ColumnAlterSpec resultSet = null;
			try {
				// The update runs first, and its result set and session are closed before the
				// insert is prepared on a new session.
				session = connection.prepare(updateRequest);
				resultSet = connection.executeQuery(session, new EmptyList(), 0);
				if (resultSet != null) {
					try {
						resultSet.close();
					} catch (Exception e) {}
					// Resetting these to null stops the finally block from closing the update's
					// objects again if preparing the insert fails.
					resultSet = null;
				}
				if (session != null) {
					try {
						session.close();
					} catch (Exception e) {}
					session = null;
				}

				session = connection.prepare(insertRequest);
				resultSet = connection.executeQuery(session, new EmptyList(), 0);
			} finally {	

				if (resultSet != null) {
					try {
						resultSet.close();
					} catch (Exception e) {}
				}
				if (session != null) {
					try {
						session.close();
					} catch (Exception e) {}
				}

			}
		} else {
			// Up to 510 columns, a single MERGE carries both actions. WHEN MATCHED is left out
			// when UPDATE SET is empty, which happens when every column is a key.
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("MERGE INTO ").append(destTableName).append(" AS ").append(destTableAlias).append(" USING ").append(" ").append(tempTableName).append(" AS ").append(tempTableAlias);
			stringBuilder.append(" ON (").append(onClause.length() > 0 ? onClause : onListClause).append(")");
			if (updateClause.length() > 0)
				stringBuilder.append(" WHEN MATCHED THEN").append(" UPDATE SET ").append(updateClause);
			stringBuilder.append(" WHEN NOT MATCHED THEN").append(" INSERT (").append(insertColumList).append(")");
			stringBuilder.append(" VALUES (").append(insertValueList).append(");");
			ProtocolRequest request = new ProtocolRequest(QueryExpression.parse(stringBuilder.toString()), 1);	
			ConnectionSession session = null;
			ColumnAlterSpec resultSet = null;
			try {
				session = connection.prepare(request);
				resultSet = connection.executeQuery(session, new EmptyList(), 0);
			} finally {	

				if (resultSet != null) {
					try {
						resultSet.close();
					} catch (Exception e) {}
				}
				if (session != null) {
					try {
						session.close();
					} catch (Exception e) {}
				}
			}
		}
	}
	
	@Override
	public String getTempTableKeyword(boolean global) throws Exception {
		// Returns an empty keyword for both local and global temp tables.
		return "";
	}

	@Override
	protected String[] getDefaultCatalogAndSchema() throws Exception {
		// No catalog and schema dbo are the results when neither query finds a matching row.
		String catalogName = null;
		String schemaName = "dbo";
		Connection con = getConnection();
		
		String catalogKey = "catalog";
		String schemaKey = "schema";
		String sysOptionsTable = "select * from sys_options";
		Statement statement = null;
		ResultSet rs = null;
		// The first pass learns which property names hold the catalog and schema. Rows named
		// CatalogProperty or SchemaProperty, in any case, replace the keys catalog and schema with
		// their Value; a null Value keeps the old key.
		try {
			statement = con.createStatement();
			rs = statement.executeQuery(sysOptionsTable);
			while (rs.next()) {
				if (StringUtils.equalsIgnoreCase(rs.getString("Name"), "CatalogProperty")) {
					catalogKey = StringUtils.defaultIfNull(rs.getString("Value"), catalogKey);
				}
				if (StringUtils.equalsIgnoreCase(rs.getString("Name"), "SchemaProperty")) {
					schemaKey = StringUtils.defaultIfNull(rs.getString("Value"), schemaKey);
				}
			}

		} catch (Exception e) {
			// Read failures are logged at level 3 and rethrown, while close failures are only
			// logged.
			log("Failed to get the sys_options info, error message: " + StringUtils.getMessage(e), 3);
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {
				log("Failed to close the result set after getting the sys_options info, error message: " + StringUtils.getMessage(ex), 3);
			}
		}
		// The second pass takes the Value of the row whose Name matches a key, ignoring case.
		// Example: if SchemaProperty maps to myschema, the row named myschema supplies the schema.
		// A matching null Value sets that result to null. Because of the else-if, when both keys
		// are equal only the catalog is set.
		String connectionPropertiesTable = "select * from sys_connection_properties";
		try {
			statement = con.createStatement();
			rs = statement.executeQuery(connectionPropertiesTable);
			while (rs.next()) {
				if (StringUtils.equalsIgnoreCase(rs.getString("Name"), catalogKey)) {
					catalogName = StringUtils.defaultIfNull(rs.getString("Value"), null);
				} else if (StringUtils.equalsIgnoreCase(rs.getString("Name"), schemaKey)) {
					schemaName = StringUtils.defaultIfNull(rs.getString("Value"), null);
				}
			}

		} catch (Exception e) {
			log("Failed to get the sys_connection_properties info, error message: " + StringUtils.getMessage(e), 3);
			throw e;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (statement != null) {
					statement.close();
				}
			} catch (Exception ex) {
				log("Failed to close the result set after getting the sys_connection_properties info, error message: " + StringUtils.getMessage(ex), 3);
			}
		}
		return new String[] {catalogName, schemaName};
	}
	/**
	 * Returns if the provided URL refers to a Synapse Database.
	 * @param jdbcUrl the JDBC URL.
	 * @return true if the URL refers to a Synapse Database, otherwise false.
	 */
	public static boolean isSynapseUrl(String jdbcUrl) {
		// Returns false for null or empty URLs, and true only when the URL contains synapse in any
		// case or the driver class name.
		return (!StringUtils.isNullOrEmpty(jdbcUrl)) && 
				(StringUtils.containsIgnoreCase(jdbcUrl, "synapse") || 
						StringUtils.containsIgnoreCase(jdbcUrl, "cdata.jdbc.azuresynapse.AzureSynapseDriver"));
	}
}
