package ObroVo;

/**
 * Represents a metadata provider.
 * 
 *
 */
public interface MetadataProvider {
	/**
	 * Gets the solution info.
	 * 
	 * @return Solution info.
	 */
	CatalogInfo[] getSolutions() throws Exception;

	/**
	 * Gets the relationship info for the specified entity.
	 * 
	 * @param entity
	 *            Entity.
	 * @return Relationship info.
	 */
	StringRecord[] getRelationships(String entity) throws Exception;

	/**
	 * Gets table info.
	 * 
	 * @param databaseFilter
	 *            Database filter.
	 * @param schemaFilter
	 *            Schema filter.
	 * @param tableFilter
	 *            Table filter.
	 * @param requestedMetadata
	 *            Requested metadata. TABLES, VIEWS, SYSTEM TABLES, LOCAL
	 *            TEMPORARY, ALIAS, etc.
	 * @return Table info.
	 */
	TableInfo[] getViews(String databaseFilter, String schemaFilter,
			String tableFilter, String[] requestedMetadata) throws Exception;

	/**
	 * Gets key info.
	 * 
	 * @param databaseFilter
	 *            Database filter.
	 * @param schemaFilter
	 *            Schema filter.
	 * @param tableFilter
	 *            Table filter.
	 * @return Key info.
	 */
	ConnectionSettings4[] getKeys(String databaseFilter, String schemaFilter,
			String tableFilter) throws Exception;

	/**
	 * Gets column info.
	 * 
	 * @param databaseFilter
	 *            Database filter.
	 * @param schemaFilter
	 *            Schema filter.
	 * @param tableFilter
	 *            Table filter.
	 * @return Column info.
	 */
	ColumnMetadata[] getColumns(String databaseFilter, String schemaFilter,
			String tableFilter) throws Exception;

	/**
	 * Gets index info.
	 * 
	 * @param databaseFilter
	 *            Database filter.
	 * @param schemaFilter
	 *            Schema filter.
	 * @param tableFilter
	 *            Table filter.
	 * @return Index info.
	 */
	ProcedureColumnInfo[] getIndexes(String databaseFilter,
			String schemaFilter, String tableFilter) throws Exception;

	/**
	 * Gets procedures.
	 * 
	 * @param databaseFilter
	 *            Database filter.
	 * @param schemaFilter
	 *            Schema filter.
	 * @param procFilter
	 *            Proc filter.
	 * @return Procedures.
	 */
	IndexInfo[] getProcedures(String databaseFilter, String schemaFilter,
			String procFilter) throws Exception;

	/**
	 * Sets solutions.
	 * 
	 * @param solutions
	 *            Solutions.
	 */
	void setSolutions(CatalogInfo[] solutions) throws Exception;

	/**
	 * Sets relationship info.
	 * 
	 * @param entityName
	 *            Entity name.
	 * @param relationships
	 *            Relationship info.
	 */
	void setRelationships(String entityName, StringRecord[] relationships)
			throws Exception;

	/**
	 * Sets view info.
	 * 
	 * @param databaseFilter
	 *            Database filter.
	 * @param schemaFilter
	 *            Schema filter.
	 * @param tableFilter
	 *            Table filter.
	 * @param requestedMetadata
	 *            Requested metadata.
	 * @param tables
	 *            Table info.
	 */
	void setViews(String databaseFilter, String schemaFilter,
			String tableFilter, String[] requestedMetadata, TableInfo[] tables)
			throws Exception;

	/**
	 * Sets key info.
	 * 
	 * @param databaseFilter
	 *            Database filter.
	 * @param schemaFilter
	 *            Schema filter.
	 * @param tableFilter
	 *            Table filter.
	 * @param keys
	 *            Key info.
	 */
	void setKeys(String databaseFilter, String schemaFilter,
			String tableFilter, ConnectionSettings4[] keys) throws Exception;

	/**
	 * Sets column info.
	 * 
	 * @param databaseFilter
	 *            Database filter.
	 * @param schemaFilter
	 *            Schema filter.
	 * @param tableFilter
	 *            Table filter.
	 * @param columns
	 *            Column info.
	 */
	void setColumns(String databaseFilter, String schemaFilter,
			String tableFilter, ColumnMetadata[] columns) throws Exception;

	/**
	 * Sets index info.
	 * 
	 * @param databaseFilter
	 *            Database filter.
	 * @param schemaFilter
	 *            Schema filter.
	 * @param tableFilter
	 *            Table filter.
	 * @param indexes
	 *            Index info.
	 */
	void setIndexes(String databaseFilter, String schemaFilter,
			String tableFilter, ProcedureColumnInfo[] indexes) throws Exception;

	/**
	 * Sets procedure.
	 * 
	 * @param databaseFilter
	 *            Database filter.
	 * @param schemaFilter
	 *            Schema filter.
	 * @param procFilter
	 *            Proc filter.
	 * @param procedures
	 *            Procedure list.
	 */
	void setProcedures(String databaseFilter, String schemaFilter,
			String procFilter, IndexInfo[] procedures) throws Exception;
}
