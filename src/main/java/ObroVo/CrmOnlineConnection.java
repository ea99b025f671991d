package ObroVo;

/*
 * Operations of a CRM Online deployment: those of an internet-facing deployment, with the sign-in
 * through the online identity provider and the online variants of the create, delete and execute
 * requests (which, like the internet-facing ones, carry the session's token in their SOAP header).
 */
class CrmOnlineConnection extends CrmIfdConnection {
   public CrmOnlineConnection(String organization, String url) {
      super(organization, url);
   }

   @Override public Executable getLoginOperation() { return new CrmOnlineLoginRequest(); }
   @Override public Executable getCreateOperation() { return new InformixSelectQuery(); }
   @Override public Executable getDeleteOperation() { return new InformixFilteredQuery(); }
   @Override public Executable getRevokeOperation() { return new SoapRequestHandler(); }
}
