package ObroVo;

/*
 * Loads the OAuth settings of the request's connection into a request's properties: the client,
 * the token and authorization servers, the grant type, the callback and the tokens the connection
 * holds. Settings that the properties already have are kept.
 */
final class ContextLoader {
  private static final String[] SETTINGS = { "AuthScheme", "InitiateOAuth", "OAuthGrantType", "OAuthClientId", "OAuthClientSecret",
      "OAuthServerUrl", "OAuthTokenUrl", "OAuthAuthorizationUrl", "OAuthAccessToken", "OAuthRefreshToken", "OAuthVerifier",
      "CallbackURL", "AzureTenant", "Url", "User", "Password" };

  private ContextLoader() {
  }

  public static void load(OperationContext context, ConnectionProperties2 properties) throws ConnectorException2 {
    MetadataSource source = (MetadataSource) context.getRawAttribute("connection");
    if (source == null) {
      return;
    }
    for (String name : SETTINGS) {
      String key = name.toLowerCase();
      String value = source.getSetting(name);
      if (!StringUtils.isNullOrEmpty(value) && StringUtils.isNullOrEmpty(properties.getProperty(key))) {
        properties.set(key, value);
      }
    }
    if (StringUtils.isNullOrEmpty(properties.getProperty("callback_url")) && !StringUtils.isNullOrEmpty(properties.getProperty("callbackurl"))) {
      properties.set("callback_url", properties.getProperty("callbackurl"));
    }
  }
}
