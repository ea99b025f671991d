package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stored procedures (EXEC and {call}), through DriverManager, against the CRM stand-in (stubs/crm). */
class ProceduresTest extends StubConnections {
  static final String ACCOUNT = "a5c8e12c-2d45-33ca-bdfa-4d7231d4074f", TEAM = "04c44f1e-f771-39f9-98db-7611cded8ed2",
      ADMIN = "ee337989-efd5-3ff8-bbd2-845aa269debb", APP = "48293b31-352d-394c-ac25-67ec76bde186";
  /** A connection to the stand-in that signs in with the given settings. */
  static Connection connect(String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:cdata:dynamicscrm:URL=" + stub.url() + ";AuthScheme=OAuth;" + settings);
  }

  static String one(Connection c, String sql) throws SQLException {
    try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
      assertTrue(rs.next());
      return rs.getString(1);
    }
  }

  @Test
  void namedArgumentsInAnyOrderChangeRecordsAndOutputsAreResultSets() throws Exception {
    try (Connection c = connect("InitiateOAuth=OFF;OAuthAccessToken=" + stub.token()); Statement s = c.createStatement()) {
      assertTrue(s.execute("EXEC Assign @AssigneeID='" + TEAM + "', @AssigneeType='Team', @Id='" + ACCOUNT + "', @Table='account'"));
      assertEquals(-1, s.getUpdateCount());
      try (ResultSet rs = s.getResultSet()) {
        assertTrue(rs.next());
        assertEquals("true", rs.getString("Success"));
      }
      assertEquals("team", one(c, "SELECT ownerid_logicalname FROM account WHERE Id = '" + ACCOUNT + "'"));
      try (CallableStatement p = c.prepareCall("{call SetState(?, ?, ?, ?)}")) {
        p.setString(1, "account");
        p.setString(2, ACCOUNT);
        p.setString(3, "1");
        p.setString(4, "2");
        assertTrue(p.executeQuery().next());
      }
      assertEquals("Inactive", one(c, "SELECT statuscode FROM account WHERE Id = '" + ACCOUNT + "'"));
      String pair = "@TargetLogicalName='team', @RelationshipName='teammembership_association', @TargetId='" + TEAM
          + "', @RelatedEntityLogicalName='systemuser', @RelatedEntityId=";
      s.executeQuery("EXEC AssociateRequest " + pair + "'" + APP + "'").close();
      s.executeQuery("EXEC DisassociateRequest " + pair + "'" + ADMIN + "'").close();
      assertEquals(APP, one(c, "SELECT systemuserid FROM teammembership WHERE teamid = '" + TEAM + "'"));
      assertEquals("true", one(c, "EXEC Sys_Connect"));
    }
  }

  @Test
  void aCallEscapeAfterLeadingSpaceRuns() throws Exception {
    try (Connection c = connect("InitiateOAuth=OFF;OAuthAccessToken=" + stub.token()); CallableStatement p = c.prepareCall(" {call Sys_Connect()}")) {
      assertTrue(p.executeQuery().next());
    }
  }

  @Test
  void wrongOrMissingInputsAreRefusedWithTheirReason() throws Exception {
    try (Connection c = connect("InitiateOAuth=OFF;OAuthAccessToken=" + stub.token()); Statement s = c.createStatement()) {
      String assign = "EXEC Assign @Table='account', @Id='" + ACCOUNT + "', @AssigneeType=";
      assertTrue(assertThrows(SQLException.class, () -> s.execute(assign + "'Robot', @AssigneeID='" + TEAM + "'")).getMessage()
          .contains("User or Team"));
      assertTrue(assertThrows(SQLException.class, () -> s.execute(assign + "'Team'")).getMessage().contains("AssigneeID"));
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXEC SetState @Table='account', @Id='" + ACCOUNT
          + "', @StateCode='1', @StatusCode='Closed'")).getMessage().contains("Active,Inactive"));
      // a status code given as a number goes to the service as it is (1 belongs to state 0)
      assertTrue(assertThrows(SQLException.class, () -> s.execute("EXEC SetState @Table='account', @Id='" + ACCOUNT
          + "', @StateCode='1', @StatusCode='1'")).getMessage().contains("not a valid status code"));
    }
  }

  @Test
  void deviceCredentialIsWrittenOnce(@TempDir Path dir) throws Exception {
    String call = "EXEC GenerateDeviceCredential @DeviceCredentialPassword='pw', @DeviceCredentialLocation='" + dir.resolve("device") + "'";
    try (Connection c = connect("InitiateOAuth=OFF;OAuthAccessToken=" + stub.token())) {
      assertFalse(one(c, call).isEmpty());
      assertTrue(Files.size(dir.resolve("device")) > 0);
      assertThrows(SQLException.class, () -> one(c, call));
    }
  }

  @Test
  void authorizationCodeOfTheSignInUrlIsExchangedForAToken() throws Exception {
    String client = "OAuthClientId=crm-stub;OAuthClientSecret=crm-stub-secret;Other=OAuthServerUrl=" + stub.url() + ";";
    String url, token, refresh;
    try (Connection c = connect(client + "InitiateOAuth=GETANDREFRESH")) {
      assertTrue(one(c, "EXEC GetOAuthAuthorizationUrl @State='s0'").endsWith("&state=s0"));
    }
    // a connection that has no token yet
    try (Connection c = connect(client + "InitiateOAuth=OFF")) {
      url = one(c, "EXEC GetOAuthAuthorizationUrl @State='s1', @CallbackUrl='http://localhost:33333'");
      HttpURLConnection h = (HttpURLConnection) URI.create(url).toURL().openConnection();
      h.setInstanceFollowRedirects(false);
      String code = h.getHeaderField("Location").replaceAll(".*code=([^&]*).*", "$1");
      assertTrue(h.getHeaderField("Location").endsWith("&state=s1"));
      try (CallableStatement p = c.prepareCall("{call GetOAuthAccessToken(@CallbackUrl=?, @Verifier=?)}")) {
        p.setString(1, "http://localhost:33333");
        p.setString(2, code);
        ResultSet rs = p.executeQuery();
        assertTrue(rs.next());
        token = rs.getString("OAuthAccessToken");
        refresh = rs.getString("OAuthRefreshToken");
        assertEquals("3600", rs.getString("ExpiresIn"));
      }
    }
    try (Connection c = connect(client + "InitiateOAuth=OFF;OAuthAccessToken=" + token)) {
      assertEquals("Stub Admin", one(c, "SELECT fullname FROM systemuser WHERE domainname = 'admin@crm.stub'"));
      try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("EXEC RefreshOAuthAccessToken @OAuthRefreshToken='" + refresh + "'")) {
        assertTrue(rs.next());
        assertNotEquals(token, rs.getString("OAuthAccessToken"));
        assertEquals("3600", rs.getString("ExpiresIn"));
      }
    }
  }

  @Test
  void aSignedInConnectionRefreshesWithTheGivenRefreshToken() throws Exception {
    try (Connection c = connect("InitiateOAuth=GETANDREFRESH;OAuthGrantType=PASSWORD;User=admin@crm.stub;Password=crm-stub-secret;"
        + "OAuthClientId=crm-stub;OAuthClientSecret=crm-stub-secret;OAuthSettingsLocation=memory://refresh;Other=OAuthServerUrl=" + stub.url());
        Statement s = c.createStatement()) {
      assertEquals("3", one(c, "SELECT COUNT(*) FROM Account"));
      String token, refresh;
      try (ResultSet rs = s.executeQuery("EXEC GetOAuthAccessToken")) {
        assertTrue(rs.next());
        token = rs.getString("OAuthAccessToken");
        refresh = rs.getString("OAuthRefreshToken");
        int left = Integer.parseInt(rs.getString("ExpiresIn"));
        assertTrue(left > 3500 && left <= 3600, "" + left);
      }
      try (ResultSet rs = s.executeQuery("EXEC RefreshOAuthAccessToken @OAuthRefreshToken='" + refresh + "'")) {
        assertTrue(rs.next());
        assertNotEquals(token, rs.getString("OAuthAccessToken"));
        assertEquals("3600", rs.getString("ExpiresIn"));
      }
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("EXEC RefreshOAuthAccessToken @OAuthRefreshToken='bogus'"));
      assertTrue(e.getMessage().contains("invalid_grant"), e.getMessage());
    }
  }

  @Test
  void procedureColumnsOfAPatternAreThoseOfEveryMatchingProcedure() throws Exception {
    try (Connection c = connect("InitiateOAuth=OFF;OAuthAccessToken=" + stub.token())) {
      Set<String> all = new HashSet<>(), get = new HashSet<>();
      try (ResultSet rs = c.getMetaData().getProcedureColumns(null, null, "%", "%")) {
        while (rs.next()) {
          all.add(rs.getString("PROCEDURE_NAME"));
        }
      }
      try (ResultSet rs = c.getMetaData().getProcedureColumns(null, null, "Get%", "%")) {
        while (rs.next()) {
          get.add(rs.getString("PROCEDURE_NAME"));
        }
      }
      assertEquals(11, all.size());
      assertEquals(Set.of("GetOAuthAccessToken", "GetOAuthAuthorizationUrl", "GetSTSUrl"), get);
    }
  }
}
