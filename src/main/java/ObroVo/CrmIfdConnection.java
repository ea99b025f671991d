package ObroVo;

/*
 * Operations of an internet-facing (claims-based) CRM 2011+ deployment: sign-in through the STS
 * and the discovery service, and the requests that sign their SOAP headers with the session's
 * security token (the legacy SOAP connection; the operations that the on-premises deployment
 * shares get theirs too). The organization is part of the host of the url.
 */
class CrmIfdConnection extends CrmConnectionBase {
   public CrmIfdConnection(String organization, String url) {
      super(url, organization);
   }

   /** A session token is valid while it has not expired and it holds its security data. */
   @Override
   public boolean isTokenValid(ConnectionProperties2 properties, String token) throws ConnectorException2 {
      return super.isTokenValid(properties, token) && !StringUtils.isEmpty(properties.getProperty(AttributeNames.securityData));
   }

   @Override public Executable getLoginOperation() { return new DiscoveryLogin(); }
   @Override public Executable getLogoutOperation() { return new CrmListTables(); }
   @Override public Executable getRetrieveOperation() { return new ExecuteRequestHandler(); }
   @Override public Executable getCreateOperation() { return new XmlEntitySetReader(); }
   @Override public Executable getUpdateOperation() { return new CrmResultBuilder(); }
   @Override public Executable getDeleteOperation() { return new DocumentEntitySetReader(); }
   @Override public Executable getExecuteOperation() { return new ResultSetProvider(); }
   @Override public Executable getAssociateOperation() { return new FetchExecutor(); }
   @Override public Executable getDisassociateOperation() {
      return new DeleteRequest() { @Override protected SoapConnection buildResult(XmlParserBase p) { return SoapConnection.createLegacy(settings, p, connection); } };
   }
   @Override public Executable getRetrieveMultipleOperation() { return new CdcQueryRequest(); }
   @Override public Executable getSetStateOperation() { return new RecordRetriever(); }
   @Override public Executable getWhoAmIOperation() {
      return new WhoAmIAction() { @Override protected SoapConnection createClient(XmlParserBase p) { return SoapConnection.createLegacy(settings, p, connection); } };
   }
   @Override public Executable getFetchOperation() { return new OrganizationServiceHandler(); }
   @Override public Executable getQueryOperation() {
      return new UpsertHandler() { @Override protected SoapConnection createClient() { return SoapConnection.createLegacy(settings, createContext(), connection); } };
   }
   @Override public Executable getSearchOperation() { return new DynamicsConnectionProvider(); }
   @Override public Executable getPublishOperation() { return new HandlerFactory2(); }
   @Override public Executable getUnpublishOperation() {
      return new CrmCloseRequest() { @Override protected SoapConnection createSoapClient() { return SoapConnection.createLegacy(settings, createRequestHandler(), connection); } };
   }
   @Override public Executable getAssignOperation() { return new ExecuteOperation(); }
   @Override public Executable getGrantOperation() {
      return new OrganizationDescribeStep() { @Override protected SoapConnection createClient() { return SoapConnection.createLegacy(settings, new SoapOrgResponseParser(this), connection); } };
   }
   @Override public Executable getRevokeOperation() { return new LegacySoapExecuteHandler(); }
   @Override public Executable getMergeOperation() { return new TeradataCommandBuilder(); }
   @Override public Executable getUploadOperation() { return new RequestBuilder(); }
   @Override public Executable getDownloadOperation() { return new OrganizationDescribeAlt(); }
   @Override public Executable getCloneOperation() {
      return new OptionSetUpdateHandler() { @Override protected SoapConnection createServiceProxy() { return SoapConnection.createLegacy(settings, createRequestContext(), connection); } };
   }
   @Override public Executable getExportOperation() { return new TeradataCommandFactory(); }
   @Override public Executable getImportOperation() { return new ExecuteRequestHandler2(); }
   @Override public Executable getCommitOperation() { return new ResultFactory(); }
   @Override public Executable getRollbackOperation() { return new RollbackAction(); }
   @Override public Executable getValidateOperation() { return new XrmRequestHandler(); }
   @Override public Executable getCompileOperation() { return new SecondaryResultFactory(); }
   @Override public Executable getResetOperation() { return null; }

   /** The service url: the scheme and host of the url, which names the organization. */
   @Override
   public String getEndpointUrl() throws ConnectorException2 {
      return buildServiceUrl("", this.url);
   }
}
