package ObroVo;

/*
 * Operations of a CRM Online deployment: those of an internet-facing deployment, with the sign-in
 * through the online identity provider and the online variants of the create, update, delete,
 * upsert, execute and table listing requests.
 */
class CrmOnlineConnection extends CrmIfdConnection {
   public CrmOnlineConnection(String organization, String url) {
      super(organization, url);
   }

   @Override public Executable getLoginOperation() { return new CrmOnlineLoginRequest(); }
   @Override public Executable getLogoutOperation() { return new ListTablesCommand(); }
   @Override public Executable getCreateOperation() { return new InformixSelectQuery(); }
   @Override public Executable getUpdateOperation() { return new RelationalExpressionResolver(); }
   @Override public Executable getDeleteOperation() { return new InformixFilteredQuery(); }
   @Override public Executable getSearchOperation() { return new CrmServiceCommand(); }
   @Override public Executable getRevokeOperation() { return new SoapRequestHandler(); }
}
