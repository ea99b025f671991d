package ObroVo;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Gives a request of a token based scheme (OAuth, AzureAD, AzureServicePrincipal) its access token
 * (the request property oauthaccesstoken). With InitiateOAuth=OFF the token is OAuthAccessToken.
 * Otherwise a token kept on the connection is used while it is valid; an expired one is refreshed
 * with the refresh token, and with InitiateOAuth=GETANDREFRESH a new one is asked for with the
 * client credentials (OAuthGrantType=CLIENT; AzureServicePrincipalCert signs a client assertion with
 * the OAuthJWTCert certificate instead of sending a secret), the user's password (PASSWORD) or the authorization
 * code of a browser sign-in (CODE, the code given as OAuthVerifier). The token url is
 * OAuthTokenUrl, or OAuthServerUrl when it ends in /token, else OAuthServerUrl's oauth2 token path.
 * The token, its refresh token and expiry are kept at OAuthSettingsLocation for later connections.
 */
public final class OAuthSettingsApplier {
  /** Refresh an expired token with the refresh token. */
  public static final int REFRESH = 1;
  /** Ask for a new token when there is none. */
  public static final int GET = 2;
  public static final int defaultOptions = REFRESH | GET;

  private static final String DEFAULT_SERVER = "https://login.microsoftonline.com/";
  private static final String STORE_KEY = "OAuthSettings";
  /** The OAuthJWTCertType choices, in the order of Certificate's store types. */
  private static final List<String> CERT_TYPES = Arrays.asList("USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB",
      "PEMKEY_FILE", "PEMKEY_BLOB", "PUBLIC_KEY_FILE", "PUBLIC_KEY_BLOB");

  private OAuthSettingsApplier() {
  }

  public static void apply(CoreConnection connection, ConnectionProperties2 properties, Properties clientSettings,
      Properties callbackSettings, int options) throws ConnectorException2 {
    String authScheme = setting(connection, properties, "authscheme");
    if (!isTokenScheme(authScheme)) {
      return;
    }
    String initiate = setting(connection, properties, "initiateoauth").toUpperCase();
    String given = setting(connection, properties, "oauthaccesstoken");
    if (initiate.length() == 0 || initiate.equals("OFF")) {
      if (StringUtils.isNullOrEmpty(given)) {
        throw CoreExceptions.newError("OAuthException",
            "No access token: set OAuthAccessToken, or InitiateOAuth=GETANDREFRESH to get one.", new Object[0]);
      }
      properties.set("oauthaccesstoken", given);
      return;
    }

    SettingsStore store = tokenStore(connection);
    if (store != null && StringUtils.isNullOrEmpty(connection.getSetting("_persist_oauthaccesstoken"))) {
      Properties kept = new Properties();
      try {
        kept.load(new StringReader(StringUtils.defaultIfNull(store.getString(STORE_KEY), "")));
      } catch (Exception e) {
        throw CoreExceptions.newError("OAuthException", "The OAuth settings could not be read: {0}", StringUtils.getMessage(e));
      }
      for (String name : kept.stringPropertyNames()) {
        connection.setSetting("_persist_" + name, kept.getProperty(name));
      }
    }
    String cached = connection.getSetting("_persist_oauthaccesstoken");
    long expiresAt = parseLong(connection.getSetting("_persist_oauthexpiresat"), 0L);
    // RefreshOAuthAccessToken (GrantType REFRESH) refreshes whatever the connection keeps
    if (!StringUtils.isNullOrEmpty(cached) && System.currentTimeMillis() < expiresAt
        && !StringUtils.equalsIgnoreCase(properties.getProperty("granttype"), "REFRESH")) {
      properties.set("oauthaccesstoken", cached);
      // the remaining lifetime: expiresat is when 90% of it has passed
      long lifetime = parseLong(connection.getSetting("_persist_oauthexpiresin"), 0L);
      properties.set("expiresin", String.valueOf((expiresAt - System.currentTimeMillis() + lifetime * 100L) / 1000L));
      return;
    }

    String refreshToken = setting(connection, properties, "oauthrefreshtoken");
    if (StringUtils.isNullOrEmpty(refreshToken)) {
      refreshToken = connection.getSetting("_persist_oauthrefreshtoken");
    }
    StringBuilder form = new StringBuilder();
    String basicCredentials = null;
    String clientId = setting(connection, properties, "oauthclientid");
    String clientSecret = setting(connection, properties, "oauthclientsecret");
    if (StringUtils.isNullOrEmpty(clientId)) {
      throw CoreExceptions.newError("OAuthException", clientSettings != null
          ? "OAuthClientId is not set: the embedded application needs the vendor's callback service, which this connection does not use; set OAuthClientId and OAuthClientSecret."
          : "OAuthClientId is not set.", new Object[0]);
    }
    String grant = setting(connection, properties, "oauthgranttype").toUpperCase();
    if (StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal") || StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert")) {
      grant = "CLIENT";
    }

    if (!StringUtils.isNullOrEmpty(refreshToken) && (options & REFRESH) != 0) {
      add(form, "grant_type", "refresh_token");
      add(form, "refresh_token", refreshToken);
      add(form, "client_id", clientId);
      if (!StringUtils.isNullOrEmpty(clientSecret)) {
        add(form, "client_secret", clientSecret);
      }
    } else if (initiate.equals("GETANDREFRESH") && (options & GET) != 0) {
      if (grant.equals("CLIENT") && StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert")) {
        add(form, "grant_type", "client_credentials");
        add(form, "client_id", clientId);
        add(form, "client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
        add(form, "client_assertion", clientAssertion(connection, properties, clientId, tokenUrl(connection, properties)));
      } else if (grant.equals("CLIENT")) {
        add(form, "grant_type", "client_credentials");
        basicCredentials = clientId + ":" + clientSecret;
      } else if (grant.equals("PASSWORD")) {
        add(form, "grant_type", "password");
        add(form, "client_id", clientId);
        if (!StringUtils.isNullOrEmpty(clientSecret)) {
          add(form, "client_secret", clientSecret);
        }
        add(form, "username", setting(connection, properties, "user"));
        add(form, "password", setting(connection, properties, "password"));
      } else if (!StringUtils.isNullOrEmpty(setting(connection, properties, "oauthverifier"))) {
        form.append(codeGrantForm(connection, properties, setting(connection, properties, "oauthverifier")));
      } else {
        String callback = callbackSettings == null ? "localhost" : callbackSettings.getProperty("callbackhost", "localhost");
        throw CoreExceptions.newError("OAuthException",
            "OAuthGrantType " + (grant.length() == 0 ? "CODE" : grant) + " needs an authorization code from a browser sign-in with a callback to "
            + callback + "; run GetOAuthAuthorizationURL and GetOAuthAccessToken, or use OAuthGrantType=CLIENT or PASSWORD.", new Object[0]);
      }
    } else if (!StringUtils.isNullOrEmpty(given)) {
      properties.set("oauthaccesstoken", given);
      return;
    } else {
      throw CoreExceptions.newError("OAuthException", "The access token has expired and there is no refresh token.", new Object[0]);
    }
    addScope(form, connection, properties, grant);

    String[] token = requestToken(tokenUrl(connection, properties), form.toString(), basicCredentials, connection);
    properties.set("oauthaccesstoken", token[0]);
    properties.set("expiresin", token[2]);
    connection.setSetting("_persist_oauthaccesstoken", token[0]);
    if (!StringUtils.isNullOrEmpty(token[1])) {
      connection.setSetting("_persist_oauthrefreshtoken", token[1]);
    }
    long seconds = parseLong(token[2], 3600L);
    // the token is renewed when 90% of its lifetime has passed
    connection.setSetting("_persist_oauthexpiresat", String.valueOf(System.currentTimeMillis() + seconds * 900L));
    connection.setSetting("_persist_oauthexpiresin", String.valueOf(seconds));
    if (store != null) {
      Properties kept = new Properties();
      for (String name : new String[] { "oauthaccesstoken", "oauthrefreshtoken", "oauthexpiresat", "oauthexpiresin" }) {
        if (connection.getSetting("_persist_" + name) != null) {
          kept.setProperty(name, connection.getSetting("_persist_" + name));
        }
      }
      StringWriter text = new StringWriter();
      try {
        kept.store(text, "OAuth settings");
        store.setString(STORE_KEY, text.toString());
      } catch (Exception e) {
        throw CoreExceptions.newError("OAuthException", "The OAuth settings could not be kept: {0}", StringUtils.getMessage(e));
      }
    }
  }

  private static SettingsStore tokenStore(CoreConnection connection) throws ConnectorException2 {
    try {
      return connection.getTokenStore();
    } catch (ConnectorException2 e) {
      throw e;
    } catch (Exception e) {
      throw CoreExceptions.newError("OAuthException", "The OAuth settings location could not be opened: {0}", StringUtils.getMessage(e));
    }
  }

  private static long parseLong(String s, long defaultValue) {
    try {
      return s == null ? defaultValue : Long.parseLong(s.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  static boolean isTokenScheme(String authScheme) {
    return StringUtils.equalsIgnoreCase(authScheme, "OAuth") || StringUtils.equalsIgnoreCase(authScheme, "AzureAD")
        || StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipal")
        || StringUtils.equalsIgnoreCase(authScheme, "AzureServicePrincipalCert");
  }

  /** A setting of the request, or else of the connection; never null. */
  private static String setting(CoreConnection connection, ConnectionProperties2 properties, String name) throws ConnectorException2 {
    String value = properties.getProperty(name);
    if (StringUtils.isNullOrEmpty(value)) {
      value = connection.getSetting(name);
    }
    return value == null ? "" : value;
  }

  /** The token url of the connection's settings. */
  static String tokenUrl(CoreConnection connection, ConnectionProperties2 properties) throws ConnectorException2 {
    String url = setting(connection, properties, "oauthtokenurl");
    if (!StringUtils.isNullOrEmpty(url)) {
      return url;
    }
    String server = setting(connection, properties, "oauthserverurl");
    if (StringUtils.isNullOrEmpty(server)) {
      String tenant = setting(connection, properties, "azuretenant");
      server = DEFAULT_SERVER + (StringUtils.isNullOrEmpty(tenant) ? "common" : tenant);
    }
    while (server.endsWith("/")) {
      server = server.substring(0, server.length() - 1);
    }
    if (server.endsWith("/token")) {
      return server;
    }
    boolean v2 = !StringUtils.equalsIgnoreCase(setting(connection, properties, "oauthendpointversion"), "1.0");
    return server + (v2 ? "/oauth2/v2.0/token" : "/oauth2/token");
  }

  /** The scope (token endpoint 2.0) or resource (1.0) of the CRM organization that the token is for. */
  private static void addScope(StringBuilder form, CoreConnection connection, ConnectionProperties2 properties, String grant)
      throws ConnectorException2 {
    String scope = setting(connection, properties, "oauthparam:scope");
    String resource = setting(connection, properties, "oauthparam:resource");
    if (scope.length() == 0 && resource.length() == 0) {
      String url = setting(connection, properties, "url");
      while (url.endsWith("/")) {
        url = url.substring(0, url.length() - 1);
      }
      if (StringUtils.equalsIgnoreCase(setting(connection, properties, "oauthendpointversion"), "1.0")) {
        resource = url;
      } else {
        scope = url + (grant.equals("CLIENT") ? "/.default" : "/user_impersonation offline_access");
      }
    }
    if (scope.length() > 0) {
      add(form, "scope", scope);
    }
    if (resource.length() > 0) {
      add(form, "resource", resource);
    }
  }

  /** A JWT of the client for the token url, signed (RS256, x5t the certificate's SHA-1 thumbprint) with the OAuthJWTCert certificate. */
  private static String clientAssertion(CoreConnection connection, ConnectionProperties2 properties, String clientId, String tokenUrl)
      throws ConnectorException2 {
    String type = setting(connection, properties, "oauthjwtcerttype").toUpperCase();
    JwtSettings jwt = new JwtSettings();
    jwt.setIssuer(clientId);
    jwt.setSubject(clientId);
    jwt.setAudience(tokenUrl);
    jwt.setCertType(CERT_TYPES.indexOf(type));
    jwt.setCertStorePath(setting(connection, properties, "oauthjwtcert"));
    jwt.setCertPassword(setting(connection, properties, "oauthjwtcertpassword"));
    jwt.setCertAlias(setting(connection, properties, "oauthjwtcertsubject"));
    if (type.endsWith("FILE") && !new File(jwt.getCertStorePath()).isFile()) {
      throw CoreExceptions.newError("OAuthException", "The OAuthJWTCert file {0} does not exist.", jwt.getCertStorePath());
    }
    try {
      byte[] der = new Certificate(jwt.getCertType(), jwt.getCertStorePath(), jwt.getCertPassword(), jwt.getCertAlias()).getEncoded();
      jwt.getExtraHeaders().put("x5t", StringUtils.base64UrlEncodeBytes(MessageDigest.getInstance("SHA-1").digest(der)));
    } catch (Exception e) {
      throw CoreExceptions.newError("OAuthException", "The OAuthJWTCert certificate could not be read: {0}", StringUtils.getMessage(e));
    }
    return JwtAssertion.createAssertion(jwt);
  }

  /** The form of the authorization code grant: the code, the client and the callback that the code was sent to. */
  static String codeGrantForm(CoreConnection connection, ConnectionProperties2 properties, String code) throws ConnectorException2 {
    StringBuilder form = new StringBuilder();
    add(form, "grant_type", "authorization_code");
    add(form, "code", code);
    add(form, "client_id", setting(connection, properties, "oauthclientid"));
    if (!StringUtils.isNullOrEmpty(setting(connection, properties, "oauthclientsecret"))) {
      add(form, "client_secret", setting(connection, properties, "oauthclientsecret"));
    }
    if (!StringUtils.isNullOrEmpty(setting(connection, properties, "callback_url"))) {
      add(form, "redirect_uri", setting(connection, properties, "callback_url"));
    }
    return form.toString();
  }

  private static void add(StringBuilder form, String name, String value) {
    if (form.length() > 0) {
      form.append('&');
    }
    form.append(name).append('=').append(URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8));
  }

  /** Posts the token request; returns the access token, the refresh token and the lifetime in seconds. */
  static String[] requestToken(String tokenUrl, String form, String basicCredentials, CoreConnection connection)
      throws ConnectorException2 {
    HttpSettings www = ConnectionHelper.createHttpSettings(connection, false);
    www.setUrl(tokenUrl);
    www.setContentType("application/x-www-form-urlencoded");
    www.setLogger(connection.getConnection());
    www.setSslServerCert(connection.getSetting("SSLServerCert"));
    www.addMaskedField("client_secret");
    www.setSensitiveParams("client_secret,client_assertion,password,refresh_token");
    if (basicCredentials != null) {
      www.setAuthorization("Basic " + Base64.getEncoder().encodeToString(basicCredentials.getBytes(StandardCharsets.UTF_8)));
    }
    ListenerTarget listener = new ListenerTarget(www, false);
    SecurityTokenCheck handler = new SecurityTokenCheck(null);
    listener.setHandler(handler);
    listener.setRequestBody(form);
    try {
      listener.executePost();
    } finally {
      listener.close();
    }
    String json = handler.getResponseText();
    String accessToken = jsonField(json, "access_token");
    if (StringUtils.isNullOrEmpty(accessToken)) {
      String error = jsonField(json, "error");
      String description = jsonField(json, "error_description");
      throw CoreExceptions.newError("OAuthException", "The token request to {0} failed: {1}", tokenUrl,
          StringUtils.isNullOrEmpty(error) ? json : error + (StringUtils.isNullOrEmpty(description) ? "" : " (" + description + ")"));
    }
    return new String[] { accessToken, jsonField(json, "refresh_token"), jsonField(json, "expires_in") };
  }

  /** A string or number member of a flat JSON object; "" when it is absent. */
  static String jsonField(String json, String name) {
    if (json == null) {
      return "";
    }
    Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.]+))").matcher(json);
    if (!m.find()) {
      return "";
    }
    if (m.group(3) != null) {
      return m.group(3);
    }
    return m.group(2).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\");
  }
}
