package ObroVo;

import java.util.Hashtable;

/**
 * Tables and their columns kept by catalog, schema and table name (names match without regard to
 * case), for answering metadata lookups without asking the source again.
 */
public class MetadataCache
{
	private final Hashtable<String, TableInfo> tables = new Hashtable<String, TableInfo>();
	private final Hashtable<String, ColumnMetadata[]> columns = new Hashtable<String, ColumnMetadata[]>();

	private static String key(String catalog, String schema, String table)
	{
		return CacheKeys.normalizeKey(KeyBuilder.buildKey(catalog, schema, table));
	}

	public void putTable(TableInfo table)
	{
		this.tables.put(key(table.getCatalogName(), table.getSchemaName(), table.getName()), table);
	}

	public void putColumns(String catalog, String schema, String table, ColumnMetadata[] tableColumns)
	{
		this.columns.put(key(catalog, schema, table), tableColumns);
	}

	/**
	 * The table, or null when it is not kept.
	 */
	public TableInfo findTable(String catalog, String schema, String table)
	{
		return this.tables.get(key(catalog, schema, table));
	}

	/**
	 * The columns of the table, or null when they are not kept.
	 */
	public ColumnMetadata[] findTables(String catalog, String schema, String table)
	{
		return this.columns.get(key(catalog, schema, table));
	}
}
