/*
 * Gets a session token and stores it. For online or internet-facing deployments, execute first
 * runs a SecurityTokenRequest and records the STS URL and SOAP action it yields. It then runs the
 * login operation through the context, collecting values in a SessionTokenResponse. It copies
 * tokens into properties unless skipTokenUpdate is set, writes non-empty values to the output
 * params under _persist_ names and calls completeRequest.
 */
package ObroVo;

public class SessionRequest extends CrmCommandBase implements Executable
{
    boolean skipTokenUpdate;
    
    public SessionRequest(final boolean skipTokenUpdate) {
        this.skipTokenUpdate = false;
        this.skipTokenUpdate = skipTokenUpdate;
    }
    
    @Override
    public String getText() {
        return null;
    }
    
    @Override
    public void execute(final OperationContext operationContext) throws ConnectorException2 {
        this.initialize(operationContext);
        // The online check comes first, so a deployment that is both online and internet-facing
        // uses UserRealmAuthenticator.
        if (this.deploymentType.equals(CrmVersion.VERSION_ONLINE) || this.internetFacing) {
            final SecurityTokenRequest tokenRequest = new SecurityTokenRequest();
            // The configured STS URL is placed in properties for the token request, then
            // overwritten with the URL the request ends with.
            this.properties.set(AttributeNames.stsUrl, this.connection.getSetting(AttributeNames.stsUrl));
            if (this.deploymentType.equals(CrmVersion.VERSION_ONLINE)) {
                tokenRequest.request(this.context, this.properties, new UserRealmAuthenticator());
            }
            else if (this.internetFacing) {
                tokenRequest.request(this.context, this.properties, new StsUrlResolver());
            }
            this.properties.set(AttributeNames.stsUrl, tokenRequest.stsUrl);
            this.properties.set(AttributeNames.soapAction, tokenRequest.soapAction);
        }
        final SessionTokenResponse response = new SessionTokenResponse();
        ((CrmExecutor)this.context).execute(this.messageBuilder.getLoginOperation(), this.properties, response);
        final ConnectionProperties2 outputParams = operationContext.getOutputParams();
        outputParams.setChanged(false);
        // When skipTokenUpdate is true, properties keep their earlier tokens, but the new values
        // are still written to the output params.
        if (!this.skipTokenUpdate) {
            if (!StringUtils.isEmpty(response.values.get(AttributeNames.assertionId))) {
                this.properties.set(AttributeNames.assertionId, response.values.get(AttributeNames.assertionId));
            }
            if (!StringUtils.isEmpty(response.values.get(AttributeNames.proofToken))) {
                this.properties.set(AttributeNames.proofToken, response.values.get(AttributeNames.proofToken));
            }
            if (!StringUtils.isEmpty(response.values.get(AttributeNames.securityData))) {
                this.properties.set(AttributeNames.securityData, response.values.get(AttributeNames.securityData));
            }
        }
        // Security data is written even when empty, while the other four values are written only
        // when non-empty.
        outputParams.set("_persist_sessionsecuritydata", response.values.get(AttributeNames.securityData));
        if (!StringUtils.isEmpty(response.values.get(AttributeNames.expiredTime))) {
            outputParams.set("_persist_sessionexpiredtime", response.values.get(AttributeNames.expiredTime));
        }
        if (!StringUtils.isEmpty(response.values.get(AttributeNames.assertionId))) {
            outputParams.set("_persist_sessionassertionid", response.values.get(AttributeNames.assertionId));
        }
        if (!StringUtils.isEmpty(response.values.get(AttributeNames.proofToken))) {
            outputParams.set("_persist_sessionprooftoken", response.values.get(AttributeNames.proofToken));
        }
        if (!StringUtils.isEmpty(response.values.get(AttributeNames.crmTicket))) {
            outputParams.set("_persist_sessioncrmticket", response.values.get(AttributeNames.crmTicket));
        }
        operationContext.completeRequest();
    }
}
