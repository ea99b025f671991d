/*
 * Supplies a SQL dialect for bulk loads: it reports global temporary table support, lists the
 * column types it can map, and stages rows in a temp table that is later merged into a target
 * table. createTempTable copies the source table's columns into a new global temporary table.
 * mergeTempTable then reads the columns back from that temp table and hands them to executeMerge,
 * which builds and runs one MERGE INTO statement, so the temp table must exist before the merge is
 * called. Column type changes go through the inner ColumnTypeAlter, which the base class gets from
 * createSchemaSyncer. Every failure in the temp-table and merge paths is rethrown as a provider
 * exception that names the tables involved.
 */
package ObroVo;

import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

public class KafkaAdapter extends BaseDialect {
	
	public KafkaAdapter(MetadataSource connection) {
		super(connection);
	}

	@Override
	public DriverCapabilities getCapabilities() {
		// Starts from the base class's capabilities, so only the global temp table flag differs
		// from the defaults.
		DriverCapabilities capabilities = super.getCapabilities();
		capabilities.supportsGlobalTempTables = true;
		return capabilities;
	}

	// creation row converter
	@Override
	protected RowConverter createRowConverter() {
		// Both flags are passed to RowConverter by position; the local names show which argument
		// is which.
		boolean bulkAllValuesAsString = false;
		boolean parseINF = true;
		return new RowConverter(this, bulkAllValuesAsString, parseINF);
	}

	//create temp table for MERGE command
	@Override
	public TableName createTempTable(TableName sourceTableName,TableName tempTableName,boolean keepExist,BulkOptions option) throws Exception {	
		
		// Every part of the requested name is normalized first, so the table that is dropped,
		// created and returned always uses the same normalized name.
		TableName newTempTable = new TableName(
				normalizeName(tempTableName.getCatalog()),
				normalizeName(tempTableName.getSchema()),
				normalizeName(tempTableName.getTable()));
	
		//drop the existing temp table
		if (keepExist) {
			// When keepExist is true, any table with this name is dropped before creation; a
			// failed drop is only logged at level 2, so creation still goes ahead.
			String tempTableFullName = newTempTable.getQualifiedName();
			String dropSql = StringUtils.format(
					"DROP TABLE {0} ALL",
					tempTableFullName);
			QueryExpression queryExpress = new QueryExpression(dropSql, null, StatementType.UNKNOWN);
			ProtocolRequest qpRequest = new ProtocolRequest(queryExpress, 1);
			try {
				 execute(qpRequest, null, 0);
			} catch(Exception dropException) {
				log(2,"Unable to drop the temp table[{0}], error: {1}", 
						new Object[]{tempTableFullName,StringUtils.describe(dropException)});
			}
		}

		try {
			 
			// The checks sit inside the try so that a missing name is reported through the same
			// wrapped exception as any later failure.
			if (sourceTableName == null || StringUtils.isEmpty(sourceTableName.getTable()) ||
					newTempTable == null || StringUtils.isEmpty(newTempTable.getTable()))
				throw new Exception("Lack of the original table name or temp table name.");
			
			// get column info from source table
			ColumnMetadata[] columnMetadata = getColumns(sourceTableName.getCatalog(), 
					sourceTableName.getSchema(), sourceTableName.getTable(), (String) null);
			
			// The temp table copies all columns returned for the source table; a source with no
			// columns is rejected rather than creating an empty table.
			if (columnMetadata == null || columnMetadata.length < 1)
				throw new Exception("Lack of the column information.");
			
			// The temp table is created from the source columns with the GLOBAL TEMPORARY and
			// PRESERVE strings and the caller's bulk options.
			ColumnUtils.createTable(this, newTempTable, columnMetadata, "GLOBAL TEMPORARY", "PRESERVE", option);
			 
			return newTempTable;
		} catch(Exception e) {
			// Any failure, including the validation errors above, becomes one provider exception
			// that carries the normalized temp name and the cause's description.
			throw DataAccessMessages.createException(getProductName(),
					"Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] { newTempTable == null? "" : newTempTable.getQualifiedName(), StringUtils.describe(e) });
		}
	}

	@Override
	public void mergeTempTable(TableName tempTableName, TableName targetTableName,BulkOptions option) throws Exception {	
		
		// Both names are required; because either may be null, the message uses UNKNOWN for both
		// tables instead of reading them.
		if (tempTableName == null || StringUtils.isEmpty(tempTableName.getTable()) ||
				targetTableName == null || StringUtils.isEmpty(targetTableName.getTable()))
			throw DataAccessMessages.createException(getProductName(),
					"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[] { "UNKNOWN",
							"UNKNOWN",
                            "Both the source table name and the temp table name are required."
                            });
		
		ColumnMetadata[] columnMetadata = null;
		Exception newException = null;
		// Only the target name is normalized here; the temp name is used as given, and the
		// TableName returned by createTempTable is already normalized.
		TableName newTargetTableName = new TableName(
				normalizeName(targetTableName.getCatalog()),
				normalizeName(targetTableName.getSchema()),
				normalizeName(targetTableName.getTable()));
			
		// Columns are read from the temp table, not the target, so the MERGE lists exactly the
		// columns that were staged.
		try {
			// get column info from source table
			columnMetadata = getColumns(tempTableName.getCatalog(), 
					tempTableName.getSchema(), tempTableName.getTable(), (String) null);
			
		} catch(Exception e) {
			newException = e;
			throw DataAccessMessages.createException(getProductName(),
					"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[] { tempTableName.getQualifiedName() ,
							quoteTableName(newTargetTableName),
                            (newException != null? StringUtils.describe(newException) : "Failed to retrieve the source table schema") });
		} finally {
			// This runs whether or not the lookup threw. When it threw, columnMetadata is still
			// null, so this exception replaces the one thrown in catch, and both carry the same
			// message built from newException. An empty list with no exception reports that the
			// schema could not be retrieved.
			if (columnMetadata == null || columnMetadata.length == 0)
				throw DataAccessMessages.createException(getProductName(),
						"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
						new Object[] { tempTableName.getQualifiedName() ,
								quoteTableName(newTargetTableName),
	                            (newException != null? StringUtils.describe(newException) : "Failed to retrieve the source table schema") });
		}

        try {
    		// Passes this adapter as the driver, so executeMerge quotes names and opens sessions
    		// through it.
    		executeMerge(this, tempTableName,columnMetadata,  newTargetTableName, option);
        } catch(Exception e) {
            throw DataAccessMessages.createException(getProductName(),
					"Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].",
					new Object[] { tempTableName.getQualifiedName() ,
							quoteTableName(newTargetTableName),
							StringUtils.describe(e) });
        }
	}

	//implement the toSql() interface for JOIN SQL query 
	@Override
	public String toSql(JoinQueryExpression queryExpress)
			throws Exception {
		
		// A configured driver renders the join SQL itself; the query is rendered here only when
		// there is none.
		BaseJdbcDriver driver = getDriver();
		if (driver != null) {
			return driver.toSql(queryExpress); 
		}

		QueryExpression queryExpression = new QueryExpression(queryExpress);
		// The row converter, when there is one, rewrites the wrapped query before its SQL text is generated.
		if (getRowConverter() != null) {
			getRowConverter().rewrite(queryExpression);
		}

		// The SQL text is produced by a DatabaseProvider built with SqlServerDdlGenerator.
		return DatabaseProvider.create(new SqlServerDdlGenerator()).translate(queryExpression.getText());
	}

	//filter the TeradataDriver
	public static boolean isTeradataDriver(String jdbcDriver) {
		// True only for a non-empty string that contains the fixed driver class name, ignoring
		// case; null or empty input gives false.
		return (!StringUtils.isEmpty(jdbcDriver) && 
				StringUtils.containsIgnoreCase(jdbcDriver, "cdata.jdbc.teradata.TeradataDriver")) ? true : false;
	}

	@Override
	protected ConnectionBase2 createDriver(String catalem,String schema, HashMap<String,String> props) throws Exception {
		// The catalog, schema and property arguments are not used; the connection is always
		// created for the same fixed driver class name.
		return ConnectionBase2.create("cdata.jdbc.teradata.TeradataDriver");
	}

	@Override
	protected DialectBase createSchemaSyncer() {
		// The syncer shares this adapter and the context's logger.
		return new ColumnTypeAlter(this, config.getConnection());
	}

	// pre-define the types supported by the driver
	@Override
	protected Vector getTypeInfo() throws SQLException {
		// Builds a fresh list on every call. Each entry maps a type name and java.sql.Types code
		// to a DDL template whose {0} and {1} placeholders match createParams. Some names appear
		// twice: VARCHAR and CHAR each have a sized entry and a CLOB entry with precision
		// 2147483647, which is Integer.MAX_VALUE.
		Vector<TypeInfo> vectorRet = new Vector<TypeInfo>();
		TypeInfo typeInfo = null;
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "VARCHAR";
		typeInfo.dataType = Types.VARCHAR;
		typeInfo.precision = 32000;
		typeInfo.createFormat = "VARCHAR";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "VARCHAR";
		typeInfo.fixedSize = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
        // Lists uuid as an alias of this entry; the CHAR entry below lists the same alias.
        typeInfo.aliases = new String[] {"uuid"};
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "CLOB";
		typeInfo.dataType = Types.VARCHAR;
		typeInfo.precision = 2147483647;
		typeInfo.createFormat = "CLOB({0})";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "VARCHAR";
		typeInfo.fixedSize = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "CHAR";
		typeInfo.dataType = Types.CHAR;
		typeInfo.precision = 32000;
		typeInfo.createFormat = "CHAR";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "CHAR";
		typeInfo.fixedSize = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
        typeInfo.aliases = new String[] {"uuid"};
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "CLOB";
		// This is the only entry that sets nativeType, giving VARCHAR separately from its CHAR
		// data type.
		typeInfo.nativeType = Types.VARCHAR;
		typeInfo.dataType = Types.CHAR;
		typeInfo.precision = 2147483647;
		typeInfo.createFormat = "CLOB({0})";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "CHAR";
		typeInfo.fixedSize = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "BYTEINT";
		// BYTEINT is listed under Types.BOOLEAN with precision 1.
		typeInfo.dataType = Types.BOOLEAN;
		typeInfo.precision = 1;
		typeInfo.createFormat = "BYTEINT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "BYTEINT";
		typeInfo.fixedSize = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "BYTE";
		typeInfo.dataType = Types.BINARY;
		typeInfo.precision = 64000;
		typeInfo.createFormat = "BYTE({0})";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "BINARY";
		typeInfo.fixedSize = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "VARBYTE";
		typeInfo.dataType = Types.VARBINARY;
		typeInfo.precision = 64000;
		typeInfo.createFormat = "VARBYTE({0})";
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "VARBINARY";
		typeInfo.fixedSize = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "BIGINT";
		typeInfo.dataType = Types.BIGINT;
		typeInfo.precision = 19;
		typeInfo.createFormat = "BIGINT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "BIGINT";
		typeInfo.fixedSize = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "INTEGER";
		typeInfo.dataType = Types.INTEGER;
		typeInfo.precision = 0;
		typeInfo.createFormat = "INTEGER";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "INTEGER";
		typeInfo.fixedSize = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "SMALLINT";
		typeInfo.dataType = Types.SMALLINT;
		typeInfo.precision = 5;
		typeInfo.createFormat = "SMALLINT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "SMALLINT";
		typeInfo.fixedSize = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "FLOAT";
		typeInfo.dataType = Types.FLOAT;
		typeInfo.precision = 24;
		typeInfo.createFormat = "FLOAT";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "FLOAT";
		typeInfo.fixedSize = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
        // Three lowercase aliases point at this single FLOAT entry.
        typeInfo.aliases = new String[] {"float", "double", "real"};
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "DECIMAL";
		typeInfo.dataType = Types.DECIMAL;
		typeInfo.precision = 38;
		// Filled from the precision and scale parameters, for example DECIMAL(18,2); the listed
		// precision is 38.
		typeInfo.createFormat = "DECIMAL({0},{1})";
		typeInfo.createParams = "precision, scale";
		typeInfo.localTypeName = "DECIMAL";
		typeInfo.fixedSize = true;
		typeInfo.searchable = false;
		typeInfo.defaultPrecision = "38";
		typeInfo.defaultScale = "0";
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "DATE";
		typeInfo.dataType = Types.DATE;
		typeInfo.precision = 3;
		typeInfo.createFormat = "DATE";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "DATE";
		typeInfo.fixedSize = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "TIME";
		typeInfo.dataType = Types.TIME;
		typeInfo.precision = 5;
		typeInfo.createFormat = "TIME";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "TIME";
		typeInfo.fixedSize = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		typeInfo = new TypeInfo();
		typeInfo.typeName = "TIMESTAMP";
		typeInfo.dataType = Types.TIMESTAMP;
		typeInfo.precision = 8;
		typeInfo.createFormat = "TIMESTAMP";
		typeInfo.createParams = null;
		typeInfo.localTypeName = "TIMESTAMP";
		typeInfo.fixedSize = true;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);

		typeInfo = new TypeInfo();
		typeInfo.typeName = "VARCHAR";
		// The data type is the UUID code rather than a java.sql.Types constant, so this second
		// VARCHAR entry differs from the first by code and by its precision of 16.
		typeInfo.dataType = ColumnTypeMapper.UUID;
		typeInfo.precision = 16;
		typeInfo.createFormat = "VARCHAR";  
		typeInfo.createParams = "length";
		typeInfo.localTypeName = "VARCHAR";
		typeInfo.fixedSize = false;
		typeInfo.searchable = true;
		typeInfo.defaultPrecision = null;
		typeInfo.defaultScale = null;
		
		vectorRet.add(typeInfo);
		
		return vectorRet;
	}	

	/**
	 * Builds one MERGE statement with the target aliased D and the temp table aliased S, then runs
	 * it and closes its result and session.
	 */
	private void executeMerge(BaseJdbcDriver driver,
			TableName sourceTableName,
			ColumnMetadata[] sourceColumns, 
			TableName targetTableName, 
			BulkOptions options) throws Exception {
		
		String sourceTable = driver.quoteTableName(sourceTableName);
		String sourceAlias = "S";
		String targetTable = driver.quoteTableName(targetTableName);
		String targetAlias = "D";
		StringBuilder onKeys = new StringBuilder();
		StringBuilder onNonKeys = new StringBuilder();
		StringBuilder updateColList = new StringBuilder();
		StringBuilder insertColList = new StringBuilder();
		StringBuilder insertValList = new StringBuilder();
		
		// Columns keep the temp table's order, and the target column name is always the quoted
		// source name.
		for (ColumnMetadata sourceCol : sourceColumns) {
			String srcColName = driver.quoteIdentifier(sourceCol.getColumnName());
			String targetColName = srcColName;
			// Key columns, as decided by ColumnUtils.isKeyColumn with the bulk options, form the
			// match condition; the other columns form a fallback condition and the UPDATE SET
			// list.
			if (ColumnUtils.isKeyColumn(sourceCol, options)) {
				if (onKeys.length() > 0)
					onKeys.append(" AND ");
				onKeys.append(targetAlias).append(".").append(targetColName);
				onKeys.append("=");
				onKeys.append(sourceAlias).append(".").append(srcColName);
			} else {
				if (onNonKeys.length() > 0)
					onNonKeys.append(" AND ");
				onNonKeys.append(targetAlias).append(".").append(targetColName);
				onNonKeys.append("=");
				onNonKeys.append(sourceAlias).append(".").append(srcColName);
				if (updateColList.length() > 0)
					updateColList.append(", ");
				updateColList.append(targetColName);
				updateColList.append("=");
				updateColList.append(sourceAlias).append(".").append(srcColName);

			}
			// Every column, key or not, goes into the INSERT column and value lists in the same
			// order.
			if (insertColList.length() > 0)
				insertColList.append(", ");
			insertColList.append(targetColName);
			
			if (insertValList.length() > 0)
				insertValList.append(", ");
			insertValList.append(sourceAlias).append(".").append(srcColName);
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("MERGE INTO ").append(targetTable).append(" AS ").append(targetAlias);
		sb.append(" USING ").append(" ").append(sourceTable).append(" AS ").append(sourceAlias);
		// The ON clause uses the key conditions when there are any and otherwise matches on all
		// non-key columns. Example with key id and column name: MERGE INTO t AS D USING s AS S ON
		// (D.id=S.id) WHEN MATCHED THEN UPDATE SET name=S.name WHEN NOT MATCHED THEN INSERT (id,
		// name) VALUES (S.id, S.name); names appear as quoteName returns them.
		sb.append(" ON (").append((onKeys.length() > 0) ? onKeys : onNonKeys).append(")");
		if (updateColList.length() > 0)
			sb.append(" WHEN MATCHED THEN").append(" UPDATE SET ").append(updateColList);
		sb.append(" WHEN NOT MATCHED THEN").append(" INSERT (").append(insertColList).append(")")
			.append(" VALUES (").append(insertValList).append(");");
		ProtocolRequest request = new ProtocolRequest(QueryExpression.parse(sb.toString()), 1);
		ConnectionSession session = null;
		ColumnAlterSpec rs = null;
		
		// Runs with an empty parameter list; errors from the MERGE itself propagate to
		// mergeTempTable.
		try {
			session = driver.prepare(request);
			rs = driver.executeQuery(session, new EmptyList(), 0);
		} finally {
			// Close failures are ignored so they cannot hide an error from execute, and the
			// session is still closed when closing the result set fails.
			try {
				if (rs != null)
					rs.close();
			} catch( Exception ee) { 
				;
			}

			try {
				if (session != null)
					session.close();
			} catch( Exception ee) { 
				;
			}
		}
	}

	/**
	 * Schema syncer that changes a column's type by rendering a statement built from
	 * AddColumnOperation and RenameTableStatement.
	 */
	class ColumnTypeAlter extends TableSchemaSyncer{

		public ColumnTypeAlter(BaseJdbcDriver jdbcDriver,
				ConnectionLogger logger) {
			super(jdbcDriver,logger,1);
		}

    	@Override
    	protected void changeColumnType(TableName fullTableName, ColumnMetadata existingColumn, ColumnMetadata newColumn, int maxBytesPerChar) throws Exception {

    		if (fullTableName == null || existingColumn == null || newColumn == null)
                throw new Exception("Lack of the table name or the column information for changing column data type or column size or scale.");

        	ExpressionList tempList = new ExpressionList();
        	Column newColumnExpList = ColumnFactory.fromMetadata(newColumn);
        	// The new definition keeps the existing column's name, so only its type and sizes
        	// change.
        	newColumnExpList.name = existingColumn.getColumnName();
        	
        	// When newColumn.getPrecision() equals the Types.VARCHAR or Types.CHAR code, length
        	// becomes the display width times maxBytesPerChar; for example 50 * 3 gives "150".
        	if (newColumn.getPrecision() == Types.VARCHAR || newColumn.getPrecision() == Types.CHAR)
        		newColumnExpList.length = "" + newColumn.getDisplayWidth() * maxBytesPerChar;
        	else if (newColumn.getPrecision() == Types.DECIMAL) {
        		// For the Types.DECIMAL code, each value keeps the existing column's figure when
        		// that is larger, so this change never lowers them: an existing maxLength of 20
        		// against a new 10 gives length "20".
        		if (existingColumn.getMaxLength() > newColumn.getMaxLength())
        			newColumnExpList.length = "" + existingColumn.getMaxLength();
        		
        		if (existingColumn.getColumnType() > newColumn.getColumnType())
        			newColumnExpList.scale = "" +  existingColumn.getColumnType();
        		
        	}
        	tempList.add(newColumnExpList);
        	AddColumnOperation atOperation = new AddColumnOperation(tempList,false,false);
        	// The AddColumnOperation is wrapped in a TableRequest for the given table, and
        	// the default provider turns it into SQL text.
        	TableRequest rtStatement = new TableRequest(false, atOperation);
            rtStatement.setTable(fullTableName);
			DatabaseProvider provider = DatabaseProvider.createDefault();
            provider.appendQuery(rtStatement);

         	ProtocolRequest request = new ProtocolRequest(QueryExpression.parse(provider.toSql()), 1);
        	// The generated SQL is logged at level 4 before it runs.
        	logQuery(logger, 4, request.getConnection(), null);
        	ConnectionSession session = null;
        	ColumnAlterSpec rs = null;

        	try {
                // Runs through cacheProvider rather than the outer adapter, and closes the result
                // set and session quietly as executeMerge does.
                session = cacheProvider.prepare(request);
                rs = cacheProvider.executeQuery(session, new EmptyList(), 0);
            } finally {
                try {
                    if (rs != null)
                        rs.close();
                } catch(Exception ee) {
                    ;
                }

                try {
                    if (session != null)
                        session.close();
                } catch(Exception ee) {
                    ;
                }
            }
        }
	}
}
