package ObroVo;

class UpdateViewExecutor extends CrmBaseStatement{
	
	@Override
	protected void validate() throws Exception {
		super.validate();

		/*
		 * reject local view statements when restricted and the provider does not support feature 4096
		 */
		if(restricted && !connection.supports(4096)) {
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
		ProtocolRequest request = new ProtocolRequest(statement, mode, null, null);
		
		MetadataConnection connection = getMetadataConnection();
		
		preparedRequest = connection.prepare(request);
		
		return connection.executeQuery(preparedRequest, parameters, maxRows);
	}
}
