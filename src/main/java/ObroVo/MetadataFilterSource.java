package ObroVo;

public class MetadataFilterSource extends MetadataSourceBase
{
	private ConnectionProperties connectionInfo;
	private MetadataCache metadataStore;
	private boolean exactFilter = false;
	
	public MetadataFilterSource(
		ConnectionProperties connectionInfo,
		MetadataConnection metaConnection, MetadataCache metadataStore) {
		super(connectionInfo, metaConnection);
		this.connectionInfo = connectionInfo;
		this.metadataStore = metadataStore;
		
		this.exactFilter = (DynamicsCrmRegistry.settings.getBoolean(ConnectionProperty.SupportsMetadataTableExactFilter,false));
	}
	
	@Override
	public ColumnMetadata[] getTables(String catalog, String schema, String tableNames, String type)
			throws Exception {
		
		if(!StringHelper.isEmpty(tableNames))
		{
			catalog = StringHelper.defaultIfEmpty(catalog,connectionInfo.getCatalog());
			schema = StringHelper.defaultIfEmpty(schema,connectionInfo.getSchema());
			
			ColumnMetadata[] tables = metadataStore.findTables(catalog, schema, tableNames);
			if(tables!=null)
			{
				return tables;
			}
		}
		
		if(delegate!=null)
		{
			return delegate.getTables(catalog, schema, tableNames, type);
		}
		return new ColumnMetadata[0];
	}
	
	
	@Override
	public TableInfo[] getColumns(java.lang.String catalog, java.lang.String schema, java.lang.String tableName, String[] columnsNames)
			throws Exception {
		if(!StringHelper.isEmpty(tableName))
		{
			catalog = StringHelper.defaultIfEmpty(catalog,connectionInfo.getCatalog());
			schema = StringHelper.defaultIfEmpty(schema,connectionInfo.getSchema());
			
			TableInfo table = metadataStore.findTable(catalog, schema, tableName);
			if(table!=null)
			{
				if (columnsNames != null && !(StringHelper.contains(columnsNames, table.getName()))) {
					if(delegate!=null)
					{
						return delegate.getColumns(catalog, schema, (exactFilter?tableName:null), columnsNames);
					}
					return new TableInfo[0];
				}
				return new TableInfo[]{table};
			}
		}
		
		if(delegate!=null)
		{
			return delegate.getColumns(catalog, schema, (exactFilter?tableName:null), columnsNames);
		}
		return new TableInfo[0];
	}
}
