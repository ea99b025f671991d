package ObroVo;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** OAuth: a request gets its access token from the token endpoint, played here by a local server. */
class AuthTest {
  HttpServer server;
  final List<String> posted = new ArrayList<>();
  final List<String> paths = new ArrayList<>();
  String authorization;
  int status = 200;
  String answer = "{\"token_type\":\"Bearer\",\"access_token\":\"at-1\",\"refresh_token\":\"rt-1\",\"expires_in\":3600}";

  @BeforeEach
  void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      paths.add(exchange.getRequestURI().getPath());
      posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      authorization = exchange.getRequestHeaders().getFirst("Authorization");
      byte[] body = answer.getBytes(StandardCharsets.UTF_8);
      exchange.getResponseHeaders().set("Content-Type", "application/json");
      exchange.sendResponseHeaders(status, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  static Connector connection(String... settings) throws Exception {
    Hashtable<String, String> table = new Hashtable<>();
    table.put("URL", "https://org.crm.example.com/");
    table.put("OAuthClientId", "app");
    table.put("OAuthClientSecret", "s&cret");
    for (int i = 0; i < settings.length; i += 2)
      table.put(settings[i], settings[i + 1]);
    return new Connector("localhost", table);
  }

  static String token(Connector connection) throws Exception {
    ConnectionProperties2 request = new ConnectionProperties2();
    OAuthSettingsApplier.apply(connection, request, null, null, OAuthSettingsApplier.defaultOptions);
    return request.getProperty("oauthaccesstoken");
  }

  @Test
  void clientCredentialsTokenIsFetchedOnceAndHandedToTheRequests() throws Exception {
    Connector connection = connection("AuthScheme", "AzureAD", "InitiateOAuth", "GETANDREFRESH",
      "OAuthGrantType", "CLIENT", "OAuthTokenUrl", base() + "/t1/token");
    assertEquals("at-1", token(connection));
    assertEquals("at-1", token(connection));
    assertEquals(List.of("/t1/token"), paths);
    assertEquals("grant_type=client_credentials&scope=https%3A%2F%2Forg.crm.example.com%2F.default", posted.get(0));
    assertEquals("Basic " + Base64.getEncoder().encodeToString("app:s&cret".getBytes(StandardCharsets.UTF_8)), authorization);
    assertEquals("rt-1", connection.getSetting("_persist_oauthrefreshtoken"));
  }

  @Test
  void expiredTokenIsRefreshedAndErrorsAreReported() throws Exception {
    Connector connection = connection("AuthScheme", "OAuth", "InitiateOAuth", "REFRESH",
      "OAuthServerUrl", base() + "/tenant/", "OAuthEndpointVersion", "1.0",
      "_persist_oauthaccesstoken", "old", "_persist_oauthexpiresat", "1", "_persist_oauthrefreshtoken", "rt-0");
    assertEquals("at-1", token(connection));
    assertEquals("/tenant/oauth2/token", paths.get(0));
    assertEquals("grant_type=refresh_token&refresh_token=rt-0&client_id=app&client_secret=s%26cret"
      + "&resource=https%3A%2F%2Forg.crm.example.com", posted.get(0));
    assertNull(authorization);

    Connector password = connection("AuthScheme", "OAuth", "InitiateOAuth", "GETANDREFRESH", "OAuthGrantType", "PASSWORD",
      "User", "ann@example.com", "Password", "p w", "OAuthTokenUrl", base() + "/token");
    status = 400;
    answer = "{\"error\":\"invalid_grant\",\"error_description\":\"AADSTS50126: bad password\"}";
    ConnectorException2 refused = assertThrows(ConnectorException2.class, () -> token(password));
    assertTrue(refused.getMessage().contains("invalid_grant (AADSTS50126: bad password)"), refused.getMessage());
    assertEquals("grant_type=password&client_id=app&client_secret=s%26cret&username=ann%40example.com&password=p+w"
      + "&scope=https%3A%2F%2Forg.crm.example.com%2Fuser_impersonation+offline_access", posted.get(1));

    assertThrows(ConnectorException2.class, () -> token(connection("AuthScheme", "OAuth", "InitiateOAuth", "OFF")));
    assertEquals("given", token(connection("AuthScheme", "OAuth", "OAuthAccessToken", "given")));
    assertNull(token(connection("AuthScheme", "NTLM", "OAuthAccessToken", "given")));
    assertEquals(2, posted.size());
  }
}
