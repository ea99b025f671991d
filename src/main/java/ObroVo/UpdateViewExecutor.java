/*
 * Executes view statements: local views are stored by lower-cased name in the connector's
 * localViews table, and all other statements are prepared and executed through the metadata
 * connection. validate runs the base checks first and then rejects restricted local view
 * operations.
 */
package ObroVo;

import java.util.Hashtable;

class UpdateViewExecutor extends CrmBaseStatement{
	
	@Override
	protected void validate() throws Exception {
		super.validate();

		/*
		 * reject local view statements when restricted and the provider does not support feature 4096
		 */
		if(restricted && !connection.supports(4096)) {
			// Stays Unknown for other statements; a DROP is named only when its object type is
			// LOCAL VIEW.
			String operation = "Unknown";
			
			if(statement.getCreateView() != null)
				operation = "CREATE LOCAL VIEW";
			else
			if(statement.getUpdateView() != null)
				operation = "ALTER LOCAL VIEW";
			else
			if(statement.getDropView() != null && StringUtils.equalsIgnoreCase(statement.getDropView().getObjectType(), "LOCAL VIEW"))
				operation = "DROP LOCAL VIEW";

			throw Messages.create("UpdateViewStatement", "The provider does not allow the \"{0}\" operation.", new Object[] {operation});
		}
	}


	
	@Override
	protected ColumnAlterSpec createResult() throws Exception {
		// a local view is kept by the connection, which reads it where a statement names it
		SqlCommand view = statement.getCreateView() != null ? statement.getCreateView() : statement.getUpdateView();
		if (view != null && StringUtils.equalsIgnoreCase(view.getViewType(), "LOCAL VIEW")) {
			String name = view.getTable().getAliasOrName();
			Hashtable<String, QueryExpressionNode> views = ((Connector) connection).localViews;
			// The equality covers both cases: CREATE throws if the name exists, ALTER throws if it
			// does not.
			if (views.containsKey(name.toLowerCase()) == (view == statement.getCreateView()))
				throw Messages.create("UpdateViewStatement", views.containsKey(name.toLowerCase()) ? "The view {0} already exists." : "The view {0} does not exist.", new Object[] {name});
			// Lower-casing makes lookups ignore case; on ALTER, put replaces the stored query.
			views.put(name.toLowerCase(), view.getQuery());
			// Local views finish here with result code 0.
			return new CursorFactory(connection, null).setResultCode(0).build();
		}
		ProtocolRequest request = new ProtocolRequest(statement, mode, null, null);
		
		MetadataConnection connection = getMetadataConnection();
		
		// The prepared request is kept in preparedRequest, then executed with the statement's
		// parameters and row limit.
		preparedRequest = connection.prepare(request);
		
		return connection.executeQuery(preparedRequest, parameters, maxRows);
	}
}
