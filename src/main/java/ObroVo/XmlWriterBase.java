package ObroVo;

/*
 * The GetOAuthAccessToken and RefreshOAuthAccessToken procedures: get an access token for the
 * request's OAuth settings (with an authorization code given as Verifier or OAuthVerifier, by refreshing, or by
 * the grant of OAuthGrantType) and write OAuthAccessToken, OAuthRefreshToken and ExpiresIn.
 */
public abstract class XmlWriterBase implements Executable {
  @Override
  public String getText() {
    return "";
  }

  @Override
  public void execute(OperationContext context) throws ConnectorException2 {
    write(context);
  }

  public abstract void write(OperationContext context) throws ConnectorException2;

  protected void writeWith(OperationContext context, OAuthBase settings) throws ConnectorException2 {
    ConnectionProperties2 props = settings.buildProperties(context);
    CoreConnection connection = (CoreConnection) context.getRawAttribute("connection");
    String verifier = StringUtils.defaultIfEmpty(props.getProperty("verifier"), props.getProperty("oauthverifier"));
    if (!StringUtils.isNullOrEmpty(verifier)) {
      String form = OAuthSettingsApplier.codeGrantForm(connection, props, verifier);
      String[] token = OAuthSettingsApplier.requestToken(OAuthSettingsApplier.tokenUrl(connection, props), form, null, connection);
      connection.setSetting("_persist_oauthaccesstoken", token[0]);
      connection.setSetting("_persist_oauthrefreshtoken", token[1]);
      props.set("oauthaccesstoken", token[0]);
      context.setStringParam("ExpiresIn", token[2]);
    } else {
      if (StringUtils.isNullOrEmpty(props.getProperty("initiateoauth")) || StringUtils.equalsIgnoreCase(props.getProperty("initiateoauth"), "OFF")) {
        props.set("initiateoauth", "GETANDREFRESH");
      }
      OAuthSettingsApplier.apply(connection, props, null, settings.getCallbackSettings(), OAuthSettingsApplier.defaultOptions);
      context.setStringParam("ExpiresIn", props.getProperty("expiresin"));
    }
    context.setStringParam("OAuthAccessToken", props.getProperty("oauthaccesstoken"));
    String refresh = connection.getSetting("_persist_oauthrefreshtoken");
    if (!StringUtils.isNullOrEmpty(refresh)) {
      context.setStringParam("OAuthRefreshToken", refresh);
    }
    context.completeRequest();
  }
}
