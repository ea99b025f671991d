package ObroVo;

import java.util.Properties;

/*
 * OAuth settings of a service: the resource that tokens are asked for, the request properties of
 * a sign-in (the connection's OAuth settings and the request's input), and the client and callback
 * settings that OAuthSettingsApplier applies when the connection does not set its own.
 * The embedded application values are kept as the subclass gives them.
 */
public abstract class OAuthBase {
  public abstract String getPrimaryValue();

  public abstract String getSecondaryValue();

  public abstract String getResourceUrl();

  /** The properties of a sign-in: the request's parameters with its input parameters applied. */
  public ConnectionProperties2 buildProperties(OperationContext context) throws ConnectorException2 {
    ConnectionProperties2 props = context.getParams();
    StringUtils.applyParams(context.getInputParams(), props, false);
    return props;
  }

  /** The embedded application, as "clientid" and "clientsecret" in the form the subclass keeps them. */
  public Properties getClientSettings() {
    Properties p = new Properties();
    p.setProperty("clientid", getPrimaryValue());
    p.setProperty("clientsecret", getSecondaryValue());
    return p;
  }

  /** The callback of the authorization code grant: the local host whose redirect server takes the code. */
  public Properties getCallbackSettings() {
    Properties p = new Properties();
    p.setProperty("callbackhost", "localhost");
    return p;
  }
}
