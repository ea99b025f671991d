package ObroVo;

/*
 * What an OAuth client keeps between its sign-ins: the client credentials, the authorization code,
 * the access token and the latest refresh token. The endpoint settings (scope, token and
 * authorization urls, grant type, callback) are those of the client it belongs to.
 */
class OAuthTokenCache {
  private final DynamicsOAuth client;
  private String clientId = "";
  private String clientSecret = "";
  private String refreshToken = "";
  private String accessToken = "";
  private String authorizationCode = "";

  public OAuthTokenCache(DynamicsOAuth client) {
    this.client = client;
  }

  /** Forgets the access token and the authorization code of the last sign-in. */
  public void reset() {
    accessToken = "";
    authorizationCode = "";
  }

  public void storeClientId(String v) { clientId = v == null ? "" : v; }
  public void storeClientSecret(String v) { clientSecret = v == null ? "" : v; }
  public void storeRefreshToken(String v) { refreshToken = v == null ? "" : v; }
  public void storeAccessToken(String v) { accessToken = v == null ? "" : v; }
  public void storeAuthorizationCode(String v) { authorizationCode = v == null ? "" : v; }

  /** Keeps a refresh token that the last exchange returned; an empty one keeps the previous. */
  public void storeLatestRefreshToken(String v) {
    if (!CoreUtils.isNullOrEmpty(v)) refreshToken = v;
  }

  public String getClientId() { return CoreUtils.isNullOrEmpty(clientId) ? client.getClientId() : clientId; }
  public String getClientSecret() { return CoreUtils.isNullOrEmpty(clientSecret) ? client.getClientSecret() : clientSecret; }
  public String getRefreshToken() { return refreshToken; }
  public String getAccessToken() { return accessToken; }
  public String getAuthorizationCode() { return authorizationCode; }
  public String getScope() { return client.getScope(); }
  public String getTokenUrl() { return client.getTokenUrl(); }
  public String getAuthServerUrl() { return client.getAuthServerUrl(); }
  public int getGrantType() { return client.getGrantType(); }
  public String getRedirectUri() { return client.getRedirectUri(); }
  public String getCallbackUrl() { return client.getRedirectUri(); }
}
