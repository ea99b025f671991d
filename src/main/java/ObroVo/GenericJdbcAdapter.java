/*
 * Specializes BaseJdbcDriver for a generic JDBC source: catalog, schema, table and column lookups
 * normalize identifiers with normalizeIdentifier before handing them to the base class or to JDBC
 * DatabaseMetaData. Temp-table support creates a table copying another table's columns and merges
 * it back, with ColumnUtils doing the SQL work and every failure rewrapped with the provider name.
 * Connection properties supply the provider name and how identifier case is stored. Closing a
 * session also drops its entry from sessionRegistry.
 */
package ObroVo;

import java.util.HashMap;

public class GenericJdbcAdapter extends BaseJdbcDriver {
	public GenericJdbcAdapter(MetadataSource connectionConfig) {
		super(connectionConfig);
	}
	
	@Override
	protected void closeSession(boolean afterLogout) throws Exception {
		// The base close runs first; if it throws, the session stays in sessionRegistry.
		super.closeSession(afterLogout);
		
		sessionRegistry.remove(sessionId);
	}

	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		// ensureOpen runs before connection is used, as in getSchemas3.
		ensureConnected();
		log(5, "Invoking getCatalogs()", new Object[0]);
		CatalogInfo[] catalogArray = readCatalogs(new ResultSetReader(connection.getMetaData().getCatalogs()));
		return catalogArray;
	}
	
	@Override
  	public StringRecord[] getSchemas(String offset) throws Exception{
		ensureConnected();
		// The offset parameter is used as the catalog name.
		String catalogName = offset;
		catalogName = normalizeName(catalogName);
		
		log(5, "Invoking getSchemas({0})", new Object[] { catalogName });
		// A null schema pattern means JDBC does not filter by schema name, so every schema of the
		// catalog is returned.
		StringRecord[] schemaList = readSchemas(new ResultSetReader(connection.getMetaData().getSchemas(catalogName, null)), catalogName);
		return schemaList;
	}
	
	@Override
	public ColumnMetadata[] getColumns(String catalog, String schema, String table, String column) throws Exception {
		String convertedCatalog = normalizeName(catalog);
		String convertedSchema = normalizeName(schema);
		String convertedTable = normalizeName(table);
		
		// Only catalog, schema and table are normalized; the column argument is passed to the base
		// class as given.
		return super.getColumns(convertedCatalog, convertedSchema, convertedTable, column);
	}

	@Override
	public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
		String convertedCatalog = normalizeName(catalog);
		String convertedSchema = normalizeName(schema);
		String convertedTable = normalizeName(table);
		
		return super.getIndexes(convertedCatalog, convertedSchema, convertedTable);
	}

	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String table) throws Exception {
		String convertedCatalog = normalizeName(catalog);
		String convertedSchema = normalizeName(schema);
		String convertedTable = normalizeName(table);
		
		return super.getProcedureColumns(convertedCatalog, convertedSchema, convertedTable);
	}
	
	@Override
	public AlterTableResult alterTable(ColumnAlterSpec columnChanges, TableName table, BulkOptions params) throws Exception{
		BulkOptions parameters = params.copy();
		
		// Column data type alteration is turned off when it is requested.
		if (parameters.hasMode(1) && parameters.hasFlag(32)) {
			parameters.flags &= ~0x20;
			log(2, LogCategory.GENERAL.forSource(getLogName()), "The column data type alteration is disabled.", new Object[0]);
		}
		
		return super.alterTable(columnChanges, table, parameters);
	}
	
	/**
	 * Creates a temp table with the columns of the given table, dropping an existing one first if asked.
	 * 
	 * @param forTable the table whose columns are copied
	 * @param tempTableName the name of the temp table
	 * @param dropTempTableIfExisted whether an existing temp table is dropped first
	 * @param params the bulk options
	 * @return the name of the created temp table
	 * @throws Exception
	 */
	@Override
	public TableName createTempTable(TableName forTable, TableName tempTableName, boolean dropTempTableIfExisted, BulkOptions params) throws Exception{		
		// Each part is normalized, but only the table name has parentheses replaced: "tmp(1)"
		// becomes "tmp_1_" before normalization, while catalog and schema keep theirs.
		tempTableName = new TableName(normalizeName(tempTableName.getCatalog()),
   				normalizeName(tempTableName.getSchema()), normalizeName(sanitizeName(tempTableName.getName())));
		
		if (dropTempTableIfExisted){
    		String escapedTableName = quoteTableName(tempTableName);
    		String sql = StringUtils.format("DROP TABLE IF EXISTS {0}", escapedTableName);
    		QueryExpression query = new QueryExpression(sql, null, StatementType.UNKNOWN);
            try {
                // A failed drop is only logged at level 2, so table creation still goes ahead and
                // may then fail if the table remains.
                execute(new ProtocolRequest(query, 1), null, 0);
            } catch (Exception e) {
                log(2, "Unable to drop the temp table[{0}], error: {1}", new Object[]{escapedTableName, StringUtils.getErrorMessage(e)});
            }
		}
		
		try {
			// These checks run after the optional drop, and their exceptions are caught below and
			// rewrapped like any other failure.
			if (forTable == null || StringUtils.isNullOrEmpty(forTable.getName()) || tempTableName == null || StringUtils.isNullOrEmpty(tempTableName.getName()))
				throw new Exception("Lack of the original table name or temp table name.");
			
			// this.getColumns normalizes the source names again before reading the column list.
			ColumnMetadata[] originalSchema = this.getColumns(forTable.getCatalog(), forTable.getSchema(), forTable.getName(), (String) null);

			if (originalSchema == null || originalSchema.length < 1)
				throw new Exception("Lack of the column information.");
			
			ColumnUtils.createTable(this, tempTableName, originalSchema, null, null, params);
		} catch (Exception ex) {
			throw DataAccessMessages.createException(this.getProductName(), "Failed to create the temp table '{0}'. Error message: [{1}].",
					new Object[]{tempTableName == null ? "" : tempTableName.getFullName(), StringUtils.getErrorMessage(ex)});
		}
		
		return tempTableName;
	}
	
	@Override
	public void mergeTempTable(TableName sourceTable, TableName tempTable, BulkOptions params) throws Exception {
		if (sourceTable == null || StringUtils.isNullOrEmpty(sourceTable.getName()) || tempTable == null || StringUtils.isNullOrEmpty(tempTable.getName()))
			throw DataAccessMessages.createException(this.getProductName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[]{"UNKNOWN", "UNKNOWN", "Both the source table name and the temp table name are required."});

		ColumnMetadata[] originalSchema = null;
		Exception exceptionAtRetreivingSchema = null;
		// This name is built from tempTable's parts, normalized but without parenthesis
		// replacement.
		TableName originalTable = new TableName(normalizeName(tempTable.getCatalog()),
				normalizeName(tempTable.getSchema()), normalizeName(tempTable.getName()));
		
		try {
			originalSchema = this.getColumns(sourceTable.getCatalog(), sourceTable.getSchema(), sourceTable.getName(), (String) null);
		} catch (Exception e) {
			exceptionAtRetreivingSchema = e;
		} finally {
			// This check runs whether or not getColumns threw: a caught exception supplies its
			// message, and a null or empty column list without one reports that the source schema
			// could not be read.
			if (originalSchema == null || originalSchema.length == 0)
				throw DataAccessMessages.createException(this.getProductName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[]{sourceTable.getFullName(), quoteTableName(originalTable), exceptionAtRetreivingSchema != null ? StringUtils.getErrorMessage(exceptionAtRetreivingSchema) : "Failed to retrieve the source table schema"});
		}
			
		try {
			// mergeTable receives the source table, its column list and the normalized temp table
			// name.
			ColumnUtils.mergeTable(this, sourceTable, originalSchema, originalTable, params);
		} catch (Exception e) {
			throw DataAccessMessages.createException(this.getProductName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[]{sourceTable.getFullName(), quoteTableName(originalTable), StringUtils.getErrorMessage(e)});
		}
	}
	
	@Override
	public String getProductName()
	{
		String providerName = this.getProperty("providername");

		// A missing or empty providername property falls back to "SQLStandardDriver".
		if (!StringUtils.isNullOrEmpty(providerName))
			return providerName;

		return "SQLStandardDriver";
	}

	@Override
	protected ConnectionBase2 createDriver(String url, String connectionString, HashMap<String, String> connectionSettings) throws Exception {
		// Only url is used to build the connection; connectionString and connectionSettings are
		// not read.
		return ConnectionBase2.create(url);
	}

	@Override
	protected String buildConnectionUrl(HashMap<String, String> connectionSettings) throws Exception {
		return null;
	}
		
	@Override
	public FunctionRegistry getRegistry() throws Exception {
		// The flags are set on the value returned by copy(), not on the object the base class
		// returned.
		FunctionRegistry identifierInfo = super.getRegistry().copy();
		
		String lowerCaseIdentifiers = getProperty("storeslowercaseidentifiers");
		String upperCaseIdentifiers = getProperty("storesuppercaseidentifiers");
		
		// A property that is not set falls back to false, and both flags can end up true if both
		// properties are set.
		identifierInfo.setStoresLowerCase(StringUtils.toBoolean(lowerCaseIdentifiers, false));
		identifierInfo.setStoresUpperCase(StringUtils.toBoolean(upperCaseIdentifiers, false));
		
		return identifierInfo;
	}
	
	/**
	 * Replaces parentheses in an identifier (table name, column name, etc.) with underscores.
	 * @param name metadata name to be sanitized.
	 * @return the sanitized metadata name.
	 */
	private String sanitizeName(String name){
		if(StringUtils.isNullOrEmpty(name)){
			return name;
		}
		
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < name.length(); i++){
			char character = name.charAt(i);
			// Each parenthesis becomes one underscore, so the length is kept: "a(b)" becomes
			// "a_b_".
			if(character == '(' || character == ')'){
				sb.append('_');
			} else {
				sb.append(character);
			}
		}
		return sb.toString();
	}
}
