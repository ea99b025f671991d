/*
 * Maps each connector operation to a fixed Executable class and returns a new instance of it from
 * the matching getter, so no state is shared between calls or callers. Token validation narrows
 * the inherited check by also requiring stored security data. The endpoint URL comes from the
 * organization and URL values handed to the constructor and kept by the base class. Callers get an
 * operation object here and run it themselves; the registry runs nothing.
 */
package ObroVo;

class ActionTypeRegistry extends CrmConnectionBase {
   public ActionTypeRegistry(String url, String organization) {
      super(url, organization);
   }

   /**
    * A token passes only when the inherited check accepts it and the securityData property is
    * non-empty; a token the base accepts is still rejected when that property is empty. The
    * property is read before the base check runs.
    */
   @Override
   public boolean isTokenValid(ConnectionProperties2 properties, String token) throws ConnectorException2 {
      boolean hasSecurityData = !StringUtils.isEmpty(properties.getProperty(AttributeNames.securityData));
      return super.isTokenValid(properties, token) && hasSecurityData;
   }

   /**
    * Like every operation getter here, this returns a new object on each call, so callers may
    * change or discard it freely.
    */
   @Override
   public Executable getLoginOperation() {
      return new CrmSpnegoLogin();
   }

   @Override
   public Executable getLogoutOperation() {
      return new RetrieveAllEntitiesAction();
   }

   @Override
   public Executable getRetrieveOperation() {
      return new BaseCrmAction();
   }

   @Override
   public Executable getCreateOperation() {
      return new PagedQueryRequest();
   }

   @Override
   public Executable getUpdateOperation() {
      return new CreateEntityRequest();
   }

   @Override
   public Executable getDeleteOperation() {
      return new CreateRecordRequest();
   }

   @Override
   public Executable getExecuteOperation() {
      return new AddMemberListHandler();
   }

   @Override
   public Executable getAssociateOperation() {
      return new AddItemCampaignAction();
   }

   @Override
   public Executable getDisassociateOperation() {
      return new DeleteRequest();
   }

   @Override
   public Executable getRetrieveMultipleOperation() {
      return new RemoveMemberListRequest();
   }

   @Override
   public Executable getSetStateOperation() {
      return new RemoveItemCampaignAction();
   }

   @Override
   public Executable getWhoAmIOperation() {
      return new WhoAmIAction();
   }

   @Override
   public Executable getFetchOperation() {
      return new UpdateMultipleHandler();
   }

   @Override
   public Executable getQueryOperation() {
      return new UpsertHandler();
   }

   @Override
   public Executable getSearchOperation() {
      return new UpsertRequestBuilder();
   }

   @Override
   public Executable getPublishOperation() {
      return new DeleteRequestHandler();
   }

   @Override
   public Executable getUnpublishOperation() {
      return new CrmCloseRequest();
   }

   @Override
   public Executable getAssignOperation() {
      return new AssignAction();
   }

   @Override
   public Executable getGrantOperation() {
      return new OrganizationDescribeStep();
   }

   @Override
   public Executable getRevokeOperation() {
      return new SoapExecuteHandler();
   }

   @Override
   public Executable getMergeOperation() {
      return new RetrieveVersionHandler();
   }

   @Override
   public Executable getUploadOperation() {
      return new CreateAttributeAction();
   }

   @Override
   public Executable getDownloadOperation() {
      return new InsertOptionValueHandler();
   }

   @Override
   public Executable getCloneOperation() {
      return new OptionSetUpdateHandler();
   }

   @Override
   public Executable getExportOperation() {
      return new DeleteOptionValueProcessor();
   }

   @Override
   public Executable getImportOperation() {
      return new OrganizationResponseWriter();
   }

   @Override
   public Executable getCommitOperation() {
      return new AssignOperation();
   }

   @Override
   public Executable getRollbackOperation() {
      return new RollbackAction();
   }

   @Override
   public Executable getValidateOperation() {
      return new RetrieveAllOptionSetsRequest();
   }

   @Override
   public Executable getCompileOperation() {
      return new RetrieveEntityChangesOperation();
   }

   @Override
   public Executable getResetOperation() {
      return null;
   }

   /**
    * The organization name is first resolved from the stored organization and URL, then passed
    * with the raw organization value to build the service URL; a ConnectorException2 from either
    * step reaches the caller.
    */
   @Override
   public String getEndpointUrl() throws ConnectorException2 {
      return this.buildServiceUrl(resolveOrganizationName(this.organization, this.url), this.organization);
   }
}
