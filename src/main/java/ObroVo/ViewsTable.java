package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the data catalog view meta-data table in mysql format.
 * 
 *
 */
final class ViewsTable extends AbstractTableMetadataBuilder {

	/**
	 * Settor: Creates a new ViewsTable object with the specified data source and column
	 * set.
	 * 
	 * @param store
	 *            Data source.
	 * @param columns
	 *            Column set.
	 */
	public ViewsTable(EntryStore store, ColumnMetadata[] columns) throws Exception {
		super(store, columns);
	}

	/**
	 * Builds the view set from all schemas of the store.
	 * 
	 * @return Result table.
	 */
	@Override
	public ColumnAlterSpec build() throws Exception {
		List r = new ArrayList();
		// Read all objects
		for (SchemaConnection schema : getStore().entries) {
			TableInfo[] ti = new TableInfo[0];
			try {
				ti = schema.connection.getStatisticsForTable(null, null, null);
			} catch (Exception e) {
				if (logger != null) {
					logger.log(0, sourceName, StringUtils
							.getStackTrace(e));
				}
			}
			for (TableInfo ti2 : ti) {
				r.add(buildRow(schema, ti2));
			}
		}
		return new ResultSetImpl(r, columns);
	}

	/**
	 * Builds a table row from the specified view info.
	 * 
	 * @param schema
	 *            Table catalog.
	 * @param table
	 *            View info.
	 * @return Table row.
	 */
	private ConnectionProperties2 buildRow(SchemaConnection schema, TableInfo table)
			throws ConnectorException2 {
		// Create the row
		ConnectionProperties2 r = MetadataRowFactory.create();
		// TABLE_CATALOG
		r.set("TABLE_CATALOG", "def");
		// TABLE_SCHEMA
		r.set("TABLE_SCHEMA", schema.schemaName);
		// TABLE_NAME
		r.set("TABLE_NAME", table.getName());
		// TABLE_TYPE
		r.set("TABLE_TYPE", "VIEW");
		// VIEW_DEFINITION
		r.set("VIEW_DEFINITION", "");
		// CHECK_OPTION
		r.set("CHECK_OPTION", "NONE");
		// IS_UPDATABLE
		r.set("IS_UPDATABLE", "NO");
		// DEFINER
		r.set("DEFINER", "");
		// SECURITY_TYPE
		r.set("SECURITY_TYPE", "");
		// CHARACTER_SET_CLIENT
		r.set("CHARACTER_SET_CLIENT", "utf8");
		// COLLATION_CONNECTION
		r.set("COLLATION_CONNECTION", "utf8_general_ci");
		// Return view info
		return r;
	}
}
