package ObroVo;

abstract class CrmConnectionBase {
	/**
	 * Url to which an HTTP request is sent to access the Web service.
	 */
	protected String url;

	/**
	 * Organization that indicate the user who is authorized to the CRM organization.
	 */
	protected String organization;

	protected CrmConnectionBase(String url, String organization) {
		this.url = url;
		this.organization = organization;
	}

	/**
	 * Determines whether the SOAP header token is valid.
	 */
	public boolean isTokenValid(ConnectionProperties2 result, String connection) throws ConnectorException2 {
		boolean r = true;
		String expiredTime = result.getProperty(AttributeNames.expiredTime);
		// Compare current time with the expired time
		String currentTime = DateValue.now().format("yyyy-MM-dd'T'HH:mm:ss") + "Z";
		if (StringUtils.isEmpty(expiredTime) || currentTime.compareTo(expiredTime) > 0) {
			r = false;
		}
		return r;
	}

	/*
	 * SOAP CALLS
	 */

	/**
	 * Gets the OnPrem login SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getLoginOperation();

	/**
	 * Gets the logout SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getLogoutOperation();

	/**
	 * Gets the retrieve SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getRetrieveOperation();

	/**
	 * Gets the create SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getCreateOperation();

	/**
	 * Gets the update SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getUpdateOperation();

	/**
	 * Gets the delete SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getDeleteOperation();

	/**
	 * Gets the execute SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getExecuteOperation();

	/**
	 * Gets the associate SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getAssociateOperation();

	/**
	 * Gets the disassociate SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getDisassociateOperation();

	/**
	 * Gets the retrieve multiple SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getRetrieveMultipleOperation();

	/**
	 * Gets the SetState SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getSetStateOperation();

	/**
	 * Gets the WhoAmI SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getWhoAmIOperation();

	/**
	 * Gets the fetch SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getFetchOperation();

	/**
	 * Gets the query SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getQueryOperation();

	/**
	 * Gets the search SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getSearchOperation();

	/**
	 * Gets the publish SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getPublishOperation();

	/**
	 * Gets the unpublish SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getUnpublishOperation();

	/**
	 * Gets the assign SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getAssignOperation();

	/**
	 * Gets the grant SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getGrantOperation();

	/**
	 * Gets the revoke SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getRevokeOperation();

	/**
	 * Gets the merge SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getMergeOperation();

	/**
	 * Gets the clone SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getCloneOperation();

	/**
	 * Gets the export SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getExportOperation();

	/**
	 * Gets the import SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getImportOperation();

	/**
	 * Gets the commit SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getCommitOperation();

	/**
	 * Gets the rollback SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getRollbackOperation();

	/**
	 * Gets the validate SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getValidateOperation();

	/**
	 * Gets the compile SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getCompileOperation();

	/**
	 * Gets the create attribute SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getUploadOperation();

	/**
	 * Gets the insert option value SOAP operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getDownloadOperation();

	/**
	 * Gets the create global option set SOAP operation.
	 * 
	 * @return Operation.
	 */
	public Executable newCreateOptionSetMessage() {
		return new CreateOptionSetAction();
	}

	/*
	 * RESOURCES
	 */
	/**
	 * Gets the URI to be used with GET, POST, DELETE, PUT HTTP methods when interacting with resources.
	 * 
	 * @return Endpoint url.
	 */
	public abstract String getEndpointUrl() throws ConnectorException2;

	/**
	 * Gets the reset operation.
	 * 
	 * @return Operation.
	 */
	public abstract Executable getResetOperation();

	/**
	 * Builds the service URL.
	 * 
	 * @param name
	 *            Service name.
	 * @param url
	 *            CRM server URL.
	 */
	protected static String buildServiceUrl(String name, String url) throws ConnectorException2 {
		String r = "";
		String start = "";
		// Remove trailing slash
		if (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		// Start prefix
		if (url.startsWith("http://")) {
			start = "http://";
		} else if (url.startsWith("https://")) {
			start = "https://";
		} else {
			throw CoreExceptions.newError("CoreException",  "The Url must begin with 'http://' or 'https://'.");
		}
		// Find server url
		if (!StringUtils.isEmpty(start)) {
			String end = url.substring(start.length());
			if (end.indexOf("/") != -1) {
				r = start + end.substring(0, end.indexOf("/"));
			} else {
				r = start + end;
			}
		}
		if (!StringUtils.isEmpty(name)) {
			// If the URI does not end with endpoint
			if (!r.toLowerCase().endsWith(name.toLowerCase())) {
				r = r + "/" + name;
			}
		}
		return r;
	}
	
	protected static String resolveOrganizationName(String url, String organization) throws ConnectorException2 {
		// Remove the scheme
		String path = "";
		if (url.toLowerCase().startsWith("http://")) {
			path = url.substring("http://".length());
		} else if (url.toLowerCase().startsWith("https://")) {
			path = url.substring("https://".length());
		}
		// Resolve the organization from URL
		String[] urlParts = path.split("/");
		String urlOrganization = "";
		if (urlParts.length >= 2) {
			urlOrganization = urlParts[1];
		}
		// Validate organization
		if (StringUtils.isEmpty(organization)) {
			if (!StringUtils.isEmpty(urlOrganization)) {
				organization = urlOrganization;
			}
		} else if (!StringUtils.isEmpty(urlOrganization) && !organization.equalsIgnoreCase(urlOrganization)) {
			throw CoreExceptions.newError("CoreException",
					"The specified organization name does not match the organization name in the URL {0}", url);
		}
		
		return organization;
	}
}
