package ObroVo;

/*
 * Finds the security token service of a claims-based sign-in: runs the resolver (the online user
 * realm or the internet-facing deployment's metadata) and takes the STS url and SOAP action it
 * returns.
 */
class SecurityTokenRequest implements ResponseCollector {
  public String stsUrl = "";
  public String soapAction = "";

  public void request(OperationContext context, ConnectionProperties2 properties, Executable resolver) throws ConnectorException2 {
    context.execute(resolver, properties, this);
    if (StringUtils.isNullOrEmpty(stsUrl)) {
      throw CoreExceptions.newError("CoreException", "The STSUrl could not be obtained.", new Object[0]);
    }
  }

  @Override
  public void collect(ConnectionProperties2 row) throws ConnectorException2 {
    String url = row.getProperty(AttributeNames.stsUrl);
    if (!StringUtils.isNullOrEmpty(url)) {
      stsUrl = url;
    }
    String action = row.getProperty(AttributeNames.soapAction);
    if (!StringUtils.isNullOrEmpty(action)) {
      soapAction = action;
    }
  }
}
