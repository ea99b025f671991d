package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.sun.net.httpserver.HttpServer;
import gcsstub.GcsStub;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sign-in schemes and deployments, through DriverManager, against the CRM stand-in, which also serves HTTPS on
 * 443 for the sign-in hosts that the code names (the JVM's jdk.net.hosts.file, set in pom.xml, points them here).
 */
class SignInTest extends StubConnections {
  static String cert;

  @BeforeAll
  static void serveHttps() throws Exception {
    cert = stub.https(443);
  }

  /** A connection that signs in with the given settings (on the stand-in's URL unless they name one), trusting its certificate. */
  static Connection signIn(String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:cdata:dynamicscrm:"
        + (settings.startsWith("URL=") ? "" : "URL=" + stub.url() + ";") + settings + ";SSLServerCert=" + cert);
  }

  /** The first Name of Account, read through a new connection. */
  static String firstName(String settings) throws SQLException {
    try (Connection c = signIn(settings); Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT Name FROM Account")) {
      assertTrue(rs.next());
      return rs.getString(1);
    }
  }

  static int update(Connection c, String sql, String... values) throws SQLException {
    try (PreparedStatement p = c.prepareStatement(sql)) {
      for (int i = 0; i < values.length; i++) p.setString(i + 1, values[i]);
      return p.executeUpdate();
    }
  }

  static String refused(String settings) {
    return assertThrows(SQLException.class, () -> firstName(settings)).getMessage();
  }

  @Test
  void ntlmSignsInAndRefusesAWrongPasswordAndKerberosWithoutAKdc() throws Exception {
    assertNotNull(firstName("User=admin@crm.stub;Password=crm-stub-secret"));
    assertTrue(refused("User=admin@crm.stub;Password=wrong").contains("The user name or password is incorrect"));
    assertTrue(refused("AuthScheme=Kerberos;User=admin@crm.stub;Password=crm-stub-secret").contains("KerberosKDC"));
  }

  @Test
  void tokenSchemesGetTheirTokenFromTheSignInHost() throws Exception {
    String oauth = "InitiateOAuth=GETANDREFRESH;OAuthClientId=crm-stub;OAuthSettingsLocation=memory://signin-";
    assertNotNull(firstName("AuthScheme=AzureAD;OAuthGrantType=CLIENT;OAuthClientSecret=crm-stub-secret;" + oauth + "client"));
    assertNotNull(firstName("AuthScheme=OAuth;OAuthGrantType=PASSWORD;User=admin@crm.stub;Password=crm-stub-secret;" + oauth + "password"));
    String principal = "AuthScheme=AzureServicePrincipal;AzureTenant=contoso.onmicrosoft.com;" + oauth;
    assertNotNull(firstName(principal + "principal;OAuthClientSecret=crm-stub-secret"));
    assertTrue(refused(principal + "wrong;OAuthClientSecret=wrong").contains("invalid_client"));
  }

  @Test
  void servicePrincipalCertSignsItsClientAssertionWithTheCertificate(@TempDir Path dir) throws Exception {
    String pfx = dir.resolve("jwt.pfx").toString(), keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
    for (String[] args : new String[][] {{"-genkeypair", "-storetype", "PKCS12", "-keyalg", "RSA", "-dname", "CN=crm-stub"},
        {"-exportcert", "-rfc", "-file", dir.resolve("jwt.pem").toString()}}) {
      ProcessBuilder p = new ProcessBuilder(keytool, "-keystore", pfx, "-storepass", "secret", "-alias", "jwt").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
      p.command().addAll(java.util.List.of(args));
      assertEquals(0, p.start().waitFor());
    }
    stub.clientCert(dir.resolve("jwt.pem"));
    String jwt = "AuthScheme=AzureServicePrincipalCert;InitiateOAuth=GETANDREFRESH;OAuthClientId=crm-stub;AzureTenant=any;OAuthJWTCertType=PFXFILE;"
        + "OAuthSettingsLocation=memory://signin-cert-";
    assertNotNull(firstName(jwt + "client;OAuthGrantType=CLIENT;OAuthJWTCert=" + pfx + ";OAuthJWTCertPassword=secret"));
    assertNotNull(firstName(jwt + "nogrant;OAuthJWTCert=" + pfx + ";OAuthJWTCertPassword=secret"));
    // the stand-in's TLS key store holds a certificate that it does not know for the client
    assertTrue(refused(jwt + "unknown;OAuthJWTCert=" + Path.of(cert).resolveSibling("stub.p12") + ";OAuthJWTCertPassword=crm-stub")
        .contains("invalid_client (The client assertion's signature does not verify against the certificate registered for the client.)"));
    assertTrue(refused(jwt + "password;OAuthJWTCert=" + pfx + ";OAuthJWTCertPassword=wrong").contains("keystore password was incorrect"));
    assertTrue(refused(jwt + "missing;OAuthJWTCert=" + dir.resolve("none.pfx") + ";OAuthJWTCertPassword=secret").contains("none.pfx does not exist"));
  }

  @Test
  void oauthSettingsLocationKeepsTheTokenAndRefreshesAnExpiredOne() throws Exception {
    String keep = "AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH;OAuthGrantType=PASSWORD;OAuthClientId=crm-stub;"
        + "OAuthSettingsLocation=memory://signin-keep;User=admin@crm.stub;Password=";
    stub.tokenLifetime(4);
    try {
      assertNotNull(firstName(keep + "crm-stub-secret"));
      Thread.sleep(4200);
      // a new connection whose password would be refused: the kept refresh token gets it a new token
      assertNotNull(firstName(keep + "wrong"));
    } finally {
      stub.tokenLifetime(3600);
    }
  }

  /**
   * The token kept in a file of a folder still to be made, in a bucket of the Cloud Storage stand-in (stubs/gcs) and of S3
   * (moto_server, started here; that part is skipped without it), read back by a connection without the secret; a location
   * that cannot keep it (a missing bucket) is refused with the store's message.
   */
  @Test
  void fileS3AndGsLocationsKeepTheTokenAndAMissingBucketIsRefused() throws Exception {
    Path dir = Files.createTempDirectory("signin-store");
    Files.writeString(dir.resolve("file"), "");
    GcsStub gcs = GcsStub.start(0, "tokens");
    Process moto = null;
    int motoPort;
    try (ServerSocket free = new ServerSocket(0)) {
      motoPort = free.getLocalPort();
    }
    try {
      moto = new ProcessBuilder("moto_server", "-H", "127.0.0.1", "-p", String.valueOf(motoPort)).redirectErrorStream(true)
          .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
      for (int i = 0; i < 100 && http("PUT", motoPort, "/tokens") != 200; i++) Thread.sleep(200); // the bucket
    } catch (IOException notInstalled) {
    }
    String[] endpoints = {"STORAGE_EMULATOR_HOST", "http://127.0.0.1:" + gcs.port(), "GCE_METADATA_HOST", "127.0.0.1:" + gcs.port(),
        "AWS_ENDPOINT_URL_S3", "http://127.0.0.1:" + motoPort, "AWS_EC2_METADATA_SERVICE_ENDPOINT", "http://127.0.0.1:" + motoPort};
    for (int i = 0; i < endpoints.length; i += 2) System.setProperty(endpoints[i], endpoints[i + 1]);
    String keep = "AuthScheme=OAuth;InitiateOAuth=GETANDREFRESH;OAuthGrantType=CLIENT;OAuthClientId=crm-stub;"
        + "Other=ForceStoreOAuthTokens=true;OAuthSettingsLocation=";
    try {
      String[][] stores = {{dir.resolve("a/b/crm.txt").toString(), dir.resolve("file/crm.txt").toString(), "could not be kept"},
          {"gs://tokens/crm.txt", "gs://nosuch/crm.txt", "NoSuchBucket: The specified bucket does not exist"},
          {"s3://tokens/crm.txt", "s3://nosuch/crm.txt", "NoSuchBucket: The specified bucket does not exist"}};
      for (String[] store : moto == null ? java.util.Arrays.copyOf(stores, 2) : stores) {
        assertNotNull(firstName(keep + store[0] + ";OAuthClientSecret=crm-stub-secret"));
        assertNotNull(firstName(keep + store[0]), store[0]); // the kept token: without the secret no new one is given
        assertTrue(refused(keep + store[1] + ";OAuthClientSecret=crm-stub-secret").contains(store[2]), store[1]);
      }
      assertTrue(Files.readString(dir.resolve("a/b/crm.txt")).contains("oauthaccesstoken="));
      assertTrue(new String(gcs.object("tokens", "crm.txt"), StandardCharsets.UTF_8).contains("oauthaccesstoken="));
      assumeTrue(moto != null, "moto_server is not installed");
      HttpURLConnection list = (HttpURLConnection) new URL("http://127.0.0.1:" + motoPort + "/tokens").openConnection();
      assertTrue(new String(list.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<Key>crm.txt</Key>"));
    } finally {
      for (int i = 0; i < endpoints.length; i += 2) System.clearProperty(endpoints[i]);
      gcs.stop();
      if (moto != null) moto.destroy();
    }
  }

  static int http(String method, int port, String path) {
    try {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
      c.setRequestMethod(method);
      return c.getResponseCode();
    } catch (IOException notYet) {
      return 0;
    }
  }

  @Test
  void internetFacingAndOnlineDeploymentsSignInThroughTheTokenService() throws Exception {
    for (String deployment : new String[] {"InternetFacingDeployment=true", "URL=https://crmstub.crm.dynamics.com;CRMVersion=CRMOnline"}) {
      String settings = deployment + ";User=admin@crm.stub;Password=";
      try (Connection c = signIn(settings + "crm-stub-secret")) {
        assertEquals(1, update(c, "INSERT INTO Account (Name, AccountNumber) VALUES (?, ?)", "Signed Co", "SI-1"));
        String id;
        try (PreparedStatement p = c.prepareStatement("SELECT Id FROM Account WHERE AccountNumber = ?")) {
          p.setString(1, "SI-1");
          ResultSet rs = p.executeQuery();
          assertTrue(rs.next());
          id = rs.getString(1);
        }
        assertEquals(1, update(c, "UPDATE Account SET Name = ? WHERE Id = ?", "Signed Ltd", id));
        assertEquals(1, update(c, "DELETE FROM Account WHERE Id = ?", id));
      }
      assertTrue(refused(settings + "wrong").contains("the user name or password is not valid"), deployment);
    }
    HttpServer none = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers 404
    none.start();
    try {
      assertTrue(refused("URL=http://127.0.0.1:" + none.getAddress().getPort() + ";InternetFacingDeployment=true;User=a;Password=b")
          .contains("HTTP 404"));
    } finally {
      none.stop(0);
    }
  }
}
