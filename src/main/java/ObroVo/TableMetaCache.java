/*
 * Caches column metadata under lowercased keys. The first time a column of a table is asked for,
 * it fetches all of that table's columns from the ClientConfig and stores each one, so later
 * lookups in the same table are served from memory.
 */
package ObroVo;

import java.util.Hashtable;

/**
 * An in-memory cache for column definitions.
 */
public class TableMetaCache
{
	private Hashtable<String,ColumnMetadata> cache = new Hashtable<String,ColumnMetadata>();
	private ClientConfig metaProvider;

	public TableMetaCache(ClientConfig metaProvider){
		this.metaProvider = metaProvider;
	}

	private String keyFor(ColumnReference table){
		TableName dark = table.getTable();
		StringBuilder key = new StringBuilder( dark.getName() ).append(".").append( table.getName() );
		String schema = dark.getSchema();
		if( StringUtils.isEmpty(schema) ){
			return key.toString().toLowerCase();
		}else{
			key.append("@").append(schema);
		}
		String catalog = dark.getCatalog();
		if( StringUtils.isEmpty(catalog) ){
			return key.toString().toLowerCase();
		}else{
			key.append("@").append(catalog);
		}
		return key.toString().toLowerCase();
	}

	/**
	 * Decides from the requested catalog and schema whether to add each part, but appends the
	 * column's own schema and catalog names, so fetched columns are keyed in the same shape as the
	 * lookup key.
	 */
	private String keyFor(ColumnMetadata column, String catalog, String schema){
		StringBuilder key = new StringBuilder( column.getTableName() ).append(".").append( column.getColumnName() );
		if( StringUtils.isEmpty(schema) ){
			return key.toString().toLowerCase();
		}else{
			key.append("@").append( column.getSchemaName() );
		}
		if( StringUtils.isEmpty(catalog) ){
			return key.toString().toLowerCase();
		}else{
			key.append("@").append( column.getCatalogName() );
		}
		return key.toString().toLowerCase();
	}

	public ColumnMetadata getTableMeta(ColumnReference table) throws Exception {
		TableName dark = table.getTable();
		// A reference without a table yields null and sends no query.
		if( dark == null ) return null;
		String key = keyFor(table);
		ColumnMetadata retVal = null;
		if( cache.containsKey(key) ){
			retVal = cache.get(key);
		}else{
			if( ExecModel.tracing )
				ExecModel.traceLine("[*] Querying meta-data of table '" + dark.getName() + "'");
			ColumnMetadata[] remote = metaProvider.getColumns( dark.getCatalog(), dark.getSchema(), dark.getName() );
			boolean dublicate = false;
			for(int i=0; i< remote.length; i++){
				String cKey = keyFor(remote[i],dark.getCatalog(), dark.getSchema());
				cache.put(cKey, remote[i]);
				if( StringUtils.equalsIgnoreCase(cKey, key) ) {
					// an ambiguous match yields no result
					if( dublicate ){
						return null;
					}else{
						retVal = remote[i];
						dublicate = true;
					}
				}
			}
		}
		return retVal;
	}
}
