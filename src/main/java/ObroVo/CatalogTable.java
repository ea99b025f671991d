package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Metadata {@code CATALOGS} type
 *
 */
class CatalogTable extends AbstractMetadataTable
{
	public CatalogTable()
	{
		super("sys_catalogs");
	}

	@Override
	public void initColumns()  throws Exception
	{
		firstColumnIndex = 1;

		// retrieve the customized columns
		customColumns = parseColumnDefinitions(ProviderOption.CustomizedSysCatalogs);

		// catalog name column
		columns = new ColumnMetadata[firstColumnIndex + customColumns.length];
		columns[0] = createVarcharColumn(0, "CatalogName", 255);

		super.initColumns();
	}

	@Override
	public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode where, EmptyList orderBy) throws Exception
	{
		
		CatalogInfo[] sources = null;
		try
		{
			SqlMetadataDriver smi = (SqlMetadataDriver) metaConnection;
			CoreConnection connection = (CoreConnection) smi.getConnection();
			sources = connection.getCatalogs();
		}
		catch (Exception ex)
		{
			// may not support some metadata patterns so ignore
			boolean rethrow = this.handleMetadataException(metaConnection,ex);

			if (rethrow)
			{
				throw ex;
			}
		}

		List list= new ArrayList();

		// populate all the columns, where possible
		if (sources!=null)
		for (CatalogInfo source:sources) 
		{
			Vector row = new Vector(columns.length);
			row.setSize(columns.length);
			row.set(0,source.getName());
			
			applyRowValues(row, source);

			// create the FetchQuery and prepare to return it
			ExecuteResult event = new ExecuteResult(new FetchQuery("",new FetchRequest(false, columnIndexByName, row, null)), true);
			list.add(event);
		}
		return list;
	}
}
