/*
 * Answers column and table metadata lookups from a local cache first and falls back to the
 * delegate source. An empty catalog or schema is filled from the connection settings before the
 * cache is searched. A cached hit is returned directly only when no type is given for columns, or
 * when the table's type is among the requested names or no names are given. Otherwise the delegate
 * is asked; without a delegate an empty array is returned.
 */
package ObroVo;

public class MetadataFilterSource extends MetadataSourceBase
{
	private ConnectionSettings connectionInfo;
	private MetadataCache metadataStore;
	private boolean exactFilter = false;
	
	public MetadataFilterSource(
		ConnectionSettings connectionInfo,
		MetadataConnection metaConnection, MetadataCache metadataStore) {
		super(connectionInfo, metaConnection);
		this.connectionInfo = connectionInfo;
		this.metadataStore = metadataStore;
		
		// Read once per instance. When true, fallback table lookups pass the table name to the
		// delegate; otherwise they pass null.
		this.exactFilter = (DynamicsCrmRegistry.settings.getBoolean(ProviderOption.SupportsMetadataTableExactFilter,false));
	}
	
	@Override
	public ColumnMetadata[] getColumns(String catalog, String schema, String tableNames, String type)
			throws Exception {
		
		// Empty table names skip the cache entirely, and the catalog and schema stay as given.
		if(!StringUtils.isEmpty(tableNames))
		{
			catalog = StringUtils.defaultIfEmpty(catalog,connectionInfo.getCatalog());
			schema = StringUtils.defaultIfEmpty(schema,connectionInfo.getSchema());
			
			ColumnMetadata[] tables = metadataStore.findTables(catalog, schema, tableNames);
			// A null cache result, or a non-empty type, goes to the delegate with the defaulted
			// catalog and schema.
			if(tables!=null && StringUtils.isEmpty(type))
			{
				return tables;
			}
		}
		
		if(delegate!=null)
		{
			return delegate.getColumns(catalog, schema, tableNames, type);
		}
		// Without a delegate the result is an empty array, not null.
		return new ColumnMetadata[0];
	}
	
	
	@Override
	public TableInfo[] getTables(java.lang.String catalog, java.lang.String schema, java.lang.String tableName, String[] columnsNames)
			throws Exception {
		if(!StringUtils.isEmpty(tableName))
		{
			catalog = StringUtils.defaultIfEmpty(catalog,connectionInfo.getCatalog());
			schema = StringUtils.defaultIfEmpty(schema,connectionInfo.getSchema());
			
			TableInfo table = metadataStore.findTable(catalog, schema, tableName);
			if(table!=null)
			{
				if (columnsNames != null && !(StringUtils.contains(columnsNames, table.getTableType()))) {
					if(delegate!=null)
					{
						return delegate.getTables(catalog, schema, (exactFilter?tableName:null), columnsNames);
					}
					return new TableInfo[0];
				}
				return new TableInfo[]{table};
			}
		}
		
		if(delegate!=null)
		{
			return delegate.getTables(catalog, schema, (exactFilter?tableName:null), columnsNames);
		}
		return new TableInfo[0];
	}
}
