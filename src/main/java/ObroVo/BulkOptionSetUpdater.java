/*
 * Updates an option-set value. It checks the Table, ColumnName and OptionSetInt properties against
 * metadata fetched through the CrmExecutor, runs the export operation, then reports an
 * affected-row count followed by one output row per result. The executor hands each result back
 * through collect, which appends to the shared results vector, so every metadata call and the
 * final operation clear that vector before they run and read it afterwards. execute calls
 * initialize and then ensureSession before the update, and passes any ConnectorException2 from it
 * to translateException.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class BulkOptionSetUpdater extends CrmCommandBase implements Executable, ResponseCollector
{
	/**
	 * Result rows handed back by the executor through collect; every request reuses it, so it is
	 * cleared before each one.
	 */
	private Vector results = new Vector();

	public BulkOptionSetUpdater()
	{
		
	}
	
	@Override
	public String getText()
	{
		return "";
	}
	
	@Override
	public void collect(final ConnectionProperties2 properties) throws ConnectorException2
	{
		// Called by the executor for each result row of the running request; rows pile up until
		// the next clear.
		results.add(properties);
	}
	
	@Override
	public void execute(final OperationContext context) throws ConnectorException2
	{
		this.initialize(context);
	
		this.ensureSession();
	
		try
		{
			this.executeBulkUpdate();
		}
		catch (ConnectorException2 ex)
		{
			this.translateException(ex);
		}
	}
	
	private void executeBulkUpdate() throws ConnectorException2
	{
		// A delete that carries a select query is refused before any property is read.
		if (query.getDelete().getSelectQuery() != null)
		{
			throw new ConnectorException2("CoreException", StringUtils.format("The table '{0}' does not support BULK operations.", new String[] { "OptionSetInfo" }));
		}
		else
		{
			applyQueryFilters(query, this.properties);
	
			String tableName;
			String columnName;
			String optSetInt;
			
			tableName = this.properties.getProperty("Table");
			columnName = StringUtils.normalizeName(this.properties.getProperty("ColumnName"));
			optSetInt = this.properties.getProperty("OptionSetInt");
	
			// The checks run in this order, so a missing OptionSetInt is reported even when
			// ColumnName is missing too.
			if (StringUtils.isNullOrEmpty(optSetInt))
			{
				throw new ConnectorException2("CoreException", "The Column 'OptionSetValue' is invalid.");
			}
	
			if (StringUtils.isNullOrEmpty(columnName))
			{
				throw new ConnectorException2("CoreException", "The 'ColumnName' must specified.");
			}
	
			// Without a table, the column name alone becomes the logical name and no metadata is
			// checked; with one, the column must be among the table's columns and the value among
			// that column's option values.
			if (StringUtils.isNullOrEmpty(tableName))
			{
				this.properties.set(AttributeNames.logicalName, columnName);
			}
			else
			{
				// The given table name is first resolved to its entity set name, which is then
				// used both for the lookups and in the error text.
				String resolvedTable = metadataCache.getEntitySetName(tableName);
				Hashtable columnNames = this.loadColumnDisplayNames(resolvedTable);
	
				if (!StringUtils.isNullOrEmpty(columnName) && !columnNames.containsKey(columnName))
				{
					throw new ConnectorException2("CoreException", StringUtils.format("The column {0} does not belong to the table {1}.", new String[]{columnName, resolvedTable}));
				}
	
				List optionSetValues = this.loadOptionSetValues(resolvedTable, columnName);
				// The comparison is between strings, so OptionSetInt must match the metadata text
				// exactly; for example "1" does not match " 1".
				if (!optionSetValues.contains(optSetInt))
				{
					throw new ConnectorException2("CoreException", StringUtils.format("The OptionSetInt '{0}' doesn't belong to Column '{1}'.", new String[]{optSetInt, columnName}));
				}
	
				this.properties.set(AttributeNames.entitySet, resolvedTable);
				this.properties.set(AttributeNames.schemaName, columnName);
			}
	
			this.properties.set(AttributeNames.optionSetInt, optSetInt);
	
			// Drop the rows left by the metadata lookups so that only the operation's own results
			// are counted.
			results.clear();
			((CrmExecutor)context).execute(messageBuilder.getExportOperation(), this.properties, this);
	
			int affectedRows = 0;
			
			// Any result without a true success flag aborts with its error message before the
			// count is reported; a missing flag counts as failure because the default is false.
			for (int i = 0; i < this.results.size(); ++i)
			{
				ConnectionProperties2 row = (ConnectionProperties2)this.results.get(i);
	
				if (!StringUtils.toBoolean(row.getProperty("success"), false))
				{
					throw new ConnectorException2("CoreException", row.getProperty("errormessage"));
				}
				else
				{
					affectedRows++;
				}
			}
	
			// The count goes out as its own completed request, ahead of the per-row output.
			context.setStringParam("@affectedrows", affectedRows + "");
			context.completeRequest();
	
			// By this point every row has passed the success check, so one output row carrying the
			// same three values is emitted per result.
			for (int i = 0; i < this.results.size(); ++i)
			{
				ConnectionProperties2 row = (ConnectionProperties2)this.results.get(i);
	
				if (StringUtils.toBoolean(row.getProperty("success"), false))
				{
					context.setStringParam("TableName", tableName);
					context.setStringParam("ColumnName", columnName);
					context.setStringParam("OptionSetInt", optSetInt);
					context.completeRequest();
				}
			}
		}
	}
	
	private Hashtable<String, String> loadColumnDisplayNames(final String tableName) throws ConnectorException2
	{
		// Sets the table key on the shared properties rather than on a copy, so that key stays set
		// after the lookup.
		this.results.clear();
		this.properties.set("table", tableName);
	
		Hashtable result = new Hashtable();
	
		((CrmExecutor)this.context).execute(new ColumnMetadataReader(), this.properties, this);
	
		for (int i = 0; i < this.results.size(); ++i)
		{
			ConnectionProperties2 column = (ConnectionProperties2)this.results.get(i);
			String displayName = column.getProperty("crmdisplayname");
			String name = column.getProperty("InternalColumnName");
	
			// Maps internal name to display name and keeps only columns that have both; the caller
			// tests membership by internal name.
			if (!StringUtils.isNullOrEmpty(displayName) && !StringUtils.isNullOrEmpty(name))
			{
				result.put(name, displayName);
			}
		}

		return(result);
	}
	
	private List<String> loadOptionSetValues(final String tableName, final String columnName) throws ConnectorException2
	{
		this.results.clear();
		// Works on a copy of the properties, so the tablename and columnname keys do not carry
		// over into the later export call.
		ConnectionProperties2 cp = new ConnectionProperties2();
		cp.putAll(this.properties);
		cp.set("tablename", tableName);
		cp.set("columnname", columnName);
	
		List result = new ArrayList();
	
		((CrmExecutor)context).execute(new OptionSetMetadataProcessor(), cp, this);
	
		for (int i = 0; i < this.results.size(); ++i)
		{
			String str = ((ConnectionProperties2)this.results.get(i)).getProperty("OptionSetInt");
			// Blank option values are skipped.
			if (!StringUtils.isNullOrEmpty(str))
			{
				result.add(str);
			}
		}

		return(result);
	}
}
