/*
 * Turns a system table name into a new metadata table object by comparing the name, without regard
 * to case, against a fixed list. It then applies the query options and initialises the table's
 * columns before returning it. Each call creates a fresh table object.
 */
package ObroVo;

class SystemTableFactory
{
	public AbstractMetadataTable createSystemTable(String baseConnectionString, String userConnectionString, String tableName, TableQuery systemOptions) throws Exception
	{
		AbstractMetadataTable table;
		// Names are tested in order and the first match wins; both sys_connection_properties and
		// sys_connection_props give a ConnectionPropertiesTable, and sys_tableTypes matches
		// sys_tabletypes or SYS_TABLETYPES alike. An unknown name, such as sys_users, throws
		// ConnectorException2 with an empty state and a message naming the table.
		if(StringUtils.equalsIgnoreCase("sys_catalogs", tableName))
			table = new CatalogTable();
		else if(StringUtils.equalsIgnoreCase("sys_schemas", tableName))
			table = new SchemasTable();
		else if(StringUtils.equalsIgnoreCase("sys_tables", tableName))
			table = new TablesTable();
		else if(StringUtils.equalsIgnoreCase("sys_procedures", tableName))
			table = new SysProceduresTable();
		else if(StringUtils.equalsIgnoreCase("sys_tablecolumns", tableName))
			table = new SysTableColumnsTable();
		else if(StringUtils.equalsIgnoreCase("sys_keycolumns", tableName))
			table = new KeyColumnsTable();
		else if(StringUtils.equalsIgnoreCase("sys_primarykeys", tableName))
			table = new PrimaryKeysTable();
		else if(StringUtils.equalsIgnoreCase("sys_foreignkeys", tableName))
			table = new ForeignKeysTable();
		else if(StringUtils.equalsIgnoreCase("sys_procedureparameters", tableName))
			table = new ProcedureParametersTable();
		else if(StringUtils.equalsIgnoreCase("sys_indexes", tableName))
			table = new IndexesTable();
		else if(StringUtils.equalsIgnoreCase("sys_connection_properties", tableName) || StringUtils.equalsIgnoreCase("sys_connection_props", tableName))
			table = new ConnectionPropertiesTable();
		else if(StringUtils.equalsIgnoreCase("sys_tableTypes", tableName))
			table = new TableTypesTable();
		else if(StringUtils.equalsIgnoreCase("sys_sqlinfo", tableName))
			table = new SqlInfoTable();
		else if(StringUtils.equalsIgnoreCase("sys_querystats", tableName))
			table = new QueryStatsTable();
		else if(StringUtils.equalsIgnoreCase("sys_syncstatus", tableName))
			table = new SyncStatusTable();
		else if(StringUtils.equalsIgnoreCase("sys_identity", tableName))
			table = new IdentityTable();
		else if(StringUtils.equalsIgnoreCase("sys_options", tableName))
			table = new OptionsTable();
		else if(StringUtils.equalsIgnoreCase("sys_information", tableName))
			table = new InformationTable();
		else if(StringUtils.equalsIgnoreCase("sys_schema_files", tableName))
			table = new SchemaFilesTable();
		else if(StringUtils.equalsIgnoreCase("sys_connection_hierarchy", tableName))
			table = new ConnectionHierarchyTable();
		else if(StringUtils.equalsIgnoreCase("sys_lastresultinfo", tableName))
			table = new LastResultInfoTable();
		else
			throw new ConnectorException2("", Messages.format("The table [{0}] does not exist.", new Object[]{tableName}));
		
		// Options are set before initColumns runs, and both happen only after a known name has
		// been matched.
		table.setOptions(systemOptions);
		table.initColumns();
		return table;
	}
}
