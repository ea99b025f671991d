/*
 * Sets the state and status of one record. It checks the required inputs, resolves the table to
 * its entity set name and turns state or status labels into codes using the picklist values in the
 * column metadata. It then runs the connection's unpublish operation with this command as the
 * collector of responses. collect adds each response to results, and every response is checked for
 * success afterwards.
 */
package ObroVo;

import java.util.Vector;

public class StateUpdateCommand extends CrmCommandBase implements Executable, ResponseCollector {
	/**
	 * Filled by collect while the operation runs, and cleared before each run.
	 */
	Vector results = new Vector();

	@Override
	public String getText() {
		return "";
	}

	@Override
	public void execute(OperationContext operationContext) throws ConnectorException2 {
		initialize(operationContext);
		ensureSession();
		// The connection property is set before the update runs, so the operation sees it.
		setConnectionProperty("SetState", "update");

		try {
			applyStateUpdate(operationContext, messageBuilder);
		} catch (ConnectorException2 ce) {
			// Connector failures go through translateException rather than out of this method
			// directly.
			translateException(ce);
		}
	}

	@Override
	public void collect(ConnectionProperties2 result) throws ConnectorException2 {
		results.add(result);
	}

	private void applyStateUpdate(OperationContext operationContext, CrmConnectionBase connectionBase) throws ConnectorException2 {
		// The id, table and state inputs are required; the status is optional.
		AttributeNames.requireValue(AttributeNames.idProperty, operationContext.getInputParams());
		AttributeNames.requireValue(AttributeNames.table, operationContext.getInputParams());
		AttributeNames.requireValue(AttributeNames.stateCode, operationContext.getInputParams());
		String id = operationContext.getStringParam(AttributeNames.idProperty);
		String state_str = operationContext.getStringParam(AttributeNames.stateCode);
		String status_str = operationContext.getStringParam(AttributeNames.statusCode);
		String table = operationContext.getStringParam(AttributeNames.table);
		// The table name is replaced by its entity set name before the column lookup and before it
		// is sent.
		table = metadataCache.getEntitySetName(table);

		try {
			String CatalogName = connection.getCatalog();
			String SchemaName = connection.getSchema();
			// The column list is fetched for the connection's current catalog and schema.
			ColumnFilter colInfo = new ColumnFilter(ConnectionHelper.listColumns((MetadataSource) connection, SchemaName, CatalogName, table));
			String statecode = "";
			String statuscode = "";

			// Look up the allowed picklist values of the state and status columns
			for (int ic = 0; ic < colInfo.size(); ++ic) {
				ColumnMetadata p = colInfo.getColumn(ic);
				String name = p.getProperty("internalcolumnname");

				if (StringUtils.textEquals(name, "statecode")) {
					statecode = p.getProperty("Values");
				} else if (StringUtils.textEquals(name, "statuscode")) {
					statuscode = p.getProperty("Values");
				}

				// Scanning stops once both value lists have been found.
				if (!StringUtils.isEmpty(statecode) && !StringUtils.isEmpty(statuscode)) {
					break;
				}
			}

			// a code (a number) is the value itself; a label is mapped to its code
			if (!StringUtils.isBlank(state_str) && !StringUtils.isNumeric(state_str)) {
				// For example, a label such as "Active" is looked up in the state values, and an
				// empty result is an error, while "1" is kept as it is.
				state_str = mapPicklistValue("StateCode", "state", state_str, statecode, null);

				if (StringUtils.isEmpty(state_str)) {
					throw CoreExceptions.newError("CoreException", "Can't get state values.");
				}
			}

			if (!StringUtils.isBlank(status_str) && !StringUtils.isNumeric(status_str)) {
				status_str = mapPicklistValue("StatusCode", "status", status_str, statuscode, null);

				if (StringUtils.isEmpty(status_str)) {
					throw CoreExceptions.newError("CoreException", "Can't get status values.");
				}
			} else if (StringUtils.isBlank(status_str)) {
				// without a status the service sets the default status of the state
				status_str = "-1";
			}

			properties.set(AttributeNames.idProperty, id);
			properties.set(AttributeNames.entitySet, table);
			properties.set(AttributeNames.stateCode, state_str);
			properties.set(AttributeNames.statusCode, status_str);
		} catch (Exception e) {
			// Any failure in this block, including the two lookup errors above, is rethrown as a
			// CoreException carrying its message.
			throw CoreExceptions.newError("CoreException", ExceptionUtil.getMessage(e), new Object[0]);
		}

		// Clearing first means only the responses of this call are checked.
		results.clear();
		Executable action = connectionBase.getUnpublishOperation();
		((CrmExecutor) operationContext).execute(action, properties, this);

		// A failed response throws with its error message; each successful one sets success and Id
		// on the context and completes the request.
		for (int i = 0; i < results.size(); ++i) {
			ConnectionProperties2 linkSqlDefine = (ConnectionProperties2) results.get(i);

			if (!StringUtils.toBoolean(linkSqlDefine.getProperty("success"), false)) {
				throw new ConnectorException2("CoreException", linkSqlDefine.getProperty("errormessage"));
			}

			context.setStringParam("success", "true");
			context.setStringParam("Id", linkSqlDefine.getProperty("Id"));
			context.completeRequest();
		}

	}
}
