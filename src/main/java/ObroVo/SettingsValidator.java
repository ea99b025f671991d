package ObroVo;

/*
 * Checks the OAuth settings of a request before it signs in: the organization url, a client id,
 * the client secret of the client credentials grant, the user and password of the password grant.
 */
final class SettingsValidator {
  private SettingsValidator() {
  }

  public static void validate(ConnectionProperties2 properties) throws ConnectorException2 {
    require(properties, "url", "Url");
    require(properties, "oauthclientid", "OAuthClientId");
    String grant = properties.getProperty("oauthgranttype");
    if (StringUtils.equalsIgnoreCase(grant, "CLIENT")) {
      require(properties, "oauthclientsecret", "OAuthClientSecret");
    } else if (StringUtils.equalsIgnoreCase(grant, "PASSWORD")) {
      require(properties, "user", "User");
      require(properties, "password", "Password");
    }
  }

  private static void require(ConnectionProperties2 properties, String key, String name) throws ConnectorException2 {
    if (StringUtils.isNullOrEmpty(properties.getProperty(key))) {
      throw CoreExceptions.newError("OAuthException", "The {0} connection property is required to sign in with OAuth.", name);
    }
  }
}
