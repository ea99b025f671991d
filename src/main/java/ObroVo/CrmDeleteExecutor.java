/*
 * Executes DELETE statements against a CRM service, either for one record picked by an id equality
 * in the WHERE clause or in bulk for the rows a sub-select returns. execute sets up state and a
 * session, then dispatchDelete chooses the path. Both paths send operations through the context
 * cast to CrmExecutor and pass this object as collector, so collect appends each response's
 * FetchQuery to the shared responses vector. The single path reports results through context
 * parameters, while the bulk path writes each batch's ids into the shared properties before each
 * publish call.
 */
package ObroVo;

import java.util.Vector;

public class CrmDeleteExecutor 
extends CrmCommandBase	
implements Executable, ResponseCollector
{
	/**
	 * Filled by collect with one FetchQuery per response. Cleared before a single delete and once
	 * before all bulk batches, so bulk results accumulate across batches.
	 */
	Vector responses = new Vector();
	
	@Override
	public String getText() { return ""; }
	
	@Override
	public void execute(OperationContext context) throws ConnectorException2 {
		initialize(context); 
	
		ensureSession();

		try {
			dispatchDelete(context, messageBuilder);
		} catch(ConnectorException2 ex) {
			// A ConnectorException2 from the delete is passed to translateException rather than
			// rethrown here.
			translateException(ex);
		}
	}

	private void dispatchDelete(OperationContext context, CrmConnectionBase connection)
	throws ConnectorException2 {
		try {
			// Only AlterRequest statements are handled; any other statement returns without doing
			// anything.
			if(query.getStatement() instanceof AlterRequest) { 
				AlterRequest q = query.getDelete();
				// No sub-select means a single-record delete by id; otherwise the bulk path runs
				// after the version check.
				if (q.getSelectQuery() == null)
					deleteSingle(q, connection);
				else {
					String version 	= properties.getProperty("_persist_serverversion");
					// The check is skipped when no server version was persisted; "5.0.1" has major
					// 5, below 6, and is rejected, while "9.1" passes.
					if (!StringUtils.isNullOrEmpty(version) && isVersionBelow(version, 6))
						throw new ConnectorException2("CoreException", "Upsert queries (UPDATE-SELECT) are not supported in CRM 2011.");

					deleteBulk(q, connection);
				}
			}
		} catch (ConnectorException2 ex) {
			throw ex;
		}
	}

	/**
	 * Parses the first dot-separated segment as an int, e.g. "8.2.1" gives 8, not below 6. A
	 * non-numeric segment falls back to string comparison with major + ".0", e.g. "5x" against
	 * "6.0" is lower. The caller must pass a non-null version.
	 */
	static boolean isVersionBelow(String version, int major) {
		try {
			return Integer.parseInt(version.trim().split("\\.")[0]) < major;
		} catch (NumberFormatException e) {
			return version.compareTo(major + ".0") < 0;
		}
	}

	/**
	 * Lists the target table's columns through the connection field cast to MetadataSource, by
	 * catalog, schema and name, and wraps them in a ColumnFilter for lookups by column name.
	 */
	ColumnFilter resolveEntityMetadata(AlterRequest q) throws Exception {
		String 	entityName 	= q.getTable().getName();
		String schemaName 				= q.getTable().getSchema();
		
		return new ColumnFilter(
			ConnectionHelper.listColumns(
				(MetadataSource)connection,
				q.getTable().getCatalog(),
				schemaName,
				entityName
				)
			);
	}

	/**
	 * Accepts only a WHERE of the form column = parameter where the column's metadata reports
	 * isCurrency; any other shape leaves executed false and raises the "Id must be specified"
	 * error.
	 */
	private void deleteSingle(AlterRequest q, CrmConnectionBase connection) throws ConnectorException2 {
		boolean executed = false;
		
		try {
			ColumnFilter columnFilter = resolveEntityMetadata(q);
	
			AbstractTask where = q.getWhere();
			
			if(where instanceof ComparisonCondition) {
				ComparisonCondition cond = (ComparisonCondition)where;
				if(cond.getOperatorText().equals("=") && cond.getLeft() instanceof ColumnReference && cond.getRight() instanceof ParameterInfo) {
					ColumnReference cl = (ColumnReference)cond.getLeft();
					ColumnMetadata currentColumnMetadata2 = columnFilter.getColumn(cl.getName());
					
					if(currentColumnMetadata2.isCurrency()) {
						String currentId = ((ParameterInfo)cond.getRight()).getParameter().format(null);
						
						Executable executable = null;
						// listmember and campaignitem use a composite id joined with '|'; every
						// other table goes through the disassociate operation, with the id and
						// entity set name put in properties.
						if (StringUtils.equalsIgnoreCase(q.getTableName(), "listmember") || 
							StringUtils.equalsIgnoreCase(q.getTableName(), "campaignitem")) {
							// Get the metadata information to determine the id column
							ColumnMetadata col = columnFilter.getColumn(cl.getName());
							
							String [] extraKeys = StringUtils.split(currentId, "|");
							String [] originalKeys = StringUtils.split(col.getProperty("extraCombineKey"), ",");
							
							// The first id part goes under the column's SourceColumnName, the rest
							// under the comma-listed extraCombineKey names in order. With
							// extraCombineKey "a,b", id "x|y|z" sets SourceColumnName=x, a=y, b=z.
							// Any other part count sets nothing, yet the operation still runs.
							if (extraKeys.length == originalKeys.length + 1) {
								properties.set(col.getProperty("SourceColumnName"), extraKeys[0]);
								
								for (int i = 0; i < originalKeys.length;i++) {
									properties.set(originalKeys[i], extraKeys[i+1]);
								}
							}
							
							if (StringUtils.equalsIgnoreCase("listmember", q.getTableName()))
								executable = connection.getRetrieveMultipleOperation();
							else if (StringUtils.equalsIgnoreCase("campaignitem", q.getTableName()))
								executable = connection.getSetStateOperation();
						}
						else {
							 executable = connection.getDisassociateOperation();
							 properties.set(AttributeNames.idProperty, currentId);
							 String currentEntityName = q.getTableName();
							 String entitySetName = metadataCache.getEntitySetName(currentEntityName);
							 properties.set(AttributeNames.entitySet, entitySetName);
						}

						// Cleared so only responses of this operation are counted below.
						responses.clear();
						
						((CrmExecutor)context).execute(executable, properties, this);
						
						
						// Counts the responses; the first one without success=true aborts with its
						// errormessage. A missing success value parses as false.
						int affectedRows = 0;
						for (int i = 0; i < responses.size(); i++) {
							FetchQuery currentResult = (FetchQuery)responses.get(i);
							boolean succeeded = StringUtils.parseBoolean(currentResult.getValue("success"), false);
							
							if (!succeeded) {
								throw new ConnectorException2("CoreException", currentResult.getValue("errormessage"));
							}
							
							affectedRows++;
						}
						
						// The total count is sent as one completed request before the per-record
						// results.
						context.setStringParam("@affectedrows", affectedRows + "");
						context.completeRequest();
						
						// Emits one completed request per successful response, each with
						// @affectedrows 1, the same Id and success true; the first loop has
						// already thrown if any response failed.
						for (int i = 0; i < responses.size(); i++) {
							FetchQuery currentResult = (FetchQuery)responses.get(i);
							boolean succeeded = StringUtils.parseBoolean(currentResult.getValue("success"), false);
							
							if (succeeded) { 
								context.setStringParam("@affectedrows", "1");
								context.setStringParam("Id", currentId);
								context.setStringParam("success", "true");
								context.completeRequest();
							}
						}
						
						executed = true;
					}
				}
			}
	
			if(!executed) {
				throw CoreExceptions.newError("CoreException", "The Id must be specified to delete an entity in Dynamics CRM.", new Object [] {});
			}
		} catch (ConnectorException2 ex) { 
			throw ex;
		} catch(Exception ex2) {
			throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(ex2), ex2);
		}			
		
	}

	/**
	 * Runs the sub-select, takes the first selected column whose metadata is isCurrency as the id
	 * column, and sends one publish operation per batch of getBatchSize rows, then writes result
	 * info from all collected responses.
	 */
	private void deleteBulk(AlterRequest q, CrmConnectionBase connection) throws ConnectorException2 {
		try {
			int bulkSize = getBatchSize();

			String entityName = q.getTableName();
			
			// Composite-key tables are only supported by the single-record path.
			if(StringUtils.equalsIgnoreCase(entityName, "listmember") || StringUtils.equalsIgnoreCase(entityName, "campaignitem"))
				throw CoreExceptions.newError("ExecuteDeleteException", "The table '{0}' does not support BULK operations.", entityName);
			
			QueryExpressionNode subselect = q.getSelectQuery();
			
			ColumnFilter columnFilter = resolveEntityMetadata(q);
			
			// fetch data
			
			ConnectionProperties2 [] queryData = fetchResultRows(subselect.toString());
			
			int recordCount = queryData.length; 
			
			// Ceiling division, so getBatchSize must be positive: 250 rows with size 100 give 2
			// full batches plus 1, so 3. Zero rows give 0 batches and nothing is sent.
			int batchCount = recordCount % bulkSize != 0 ? (recordCount / bulkSize) + 1 : recordCount / bulkSize; 
			
			String idColName = "";
			ExpressionList columns = subselect.getColumns();
			
			for (int i = 0;i < columns.size();i++) {
				ColumnExpression col = (ColumnExpression)columns.get(i);
				
				ColumnMetadata currentColumnMetadata2 = columnFilter.getColumn(col.getName());
				
				if(currentColumnMetadata2.isCurrency()) {
					idColName = col.getName();
					break;
				}
			}
			
			responses.clear();
			Executable op = connection.getPublishOperation();

			for (int i = 0; i < batchCount; i++) {
				// Batch i covers rows i*bulkSize through (i+1)*bulkSize-1 inclusive; with size
				// 100, batch 2 is rows 200 to 299, and indices past the last row are skipped.
				addBatchEntities(queryData, i * bulkSize, (i + 1) * bulkSize - 1, idColName, q);
				
				((CrmExecutor)context).execute(op, properties, this);
			}
			
			writeResultInfo(responses);
			
		} catch (ConnectorException2 ex) { 
			throw ex;
		} catch(Exception ex2) {
			throw new ConnectorException2("CoreException", ExceptionUtil.getMessage(ex2), ex2);
		}			
	}

	/**
	 * Writes each row's entity set name and id into properties at indexed slots 0 to n-1 and sets
	 * entitycount to n for the publish call that follows. A start beyond the row count returns
	 * without touching properties; a start equal to it sets entitycount 0.
	 */
	private void addBatchEntities(ConnectionProperties2 [] dataRows, int start, int end, String idColName, AlterRequest q) throws ConnectorException2 {
		
		if(dataRows.length < start)
			return;
		
		int dataCount = 0;
		
		String entityName = q.getTableName();
		
		for (int i = start; i <= end; i++) 	{
			if (i < dataRows.length) {
				String idValue = dataRows[i].getProperty(idColName);
				
				String entitySetName = metadataCache.getEntitySetName(entityName);
				
				properties.set(AttributeNames.entitySet, entitySetName, dataCount);
				properties.set(AttributeNames.entityId, idValue, dataCount);
				
				
				dataCount++;
			}
		}
		
		properties.set("entitycount", dataCount + "");
	}

	/**
	 * Called for each response during CrmExecutor.execute; the response must be an ExecuteResult,
	 * whose FetchQuery is queued in responses.
	 */
	@Override
	public void collect(ConnectionProperties2 response) throws ConnectorException2  {
		FetchQuery currentResult = ((ExecuteResult)response).getQuery();
		
		responses.add(currentResult);
	}

}
