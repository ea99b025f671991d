package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import crmstub.CrmStub;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** The driver's jobs, through DriverManager, against the CRM stand-in (stubs/crm). */
class DriverTest extends StubConnections {
  static Connection open() throws SQLException {
    return open("");
  }

  static List<String> column(ResultSet rs, String name) throws SQLException {
    List<String> values = new ArrayList<>();
    while (rs.next()) {
      values.add(rs.getString(name));
    }
    return values;
  }

  @Test
  void selectReadsRecordsOfTheService() throws Exception {
    try (Connection c = open(); Statement s = c.createStatement();
        ResultSet rs = s.executeQuery("SELECT Name, AccountNumber FROM Account WHERE AccountNumber = 'BF-002'")) {
      assertTrue(rs.next());
      assertEquals("Birch Foods", rs.getString("Name"));
      assertFalse(rs.next());
    }
  }

  @Test
  void insertUpdateAndDeleteChangeTheService() throws Exception {
    try (Connection c = open()) {
      try (PreparedStatement p = c.prepareStatement("INSERT INTO Account (Name, AccountNumber) VALUES (?, ?)")) {
        p.setString(1, "Dogwood Ltd");
        p.setString(2, "DL-004");
        assertEquals(1, p.executeUpdate());
      }
      String id;
      try (Statement s = c.createStatement();
          ResultSet rs = s.executeQuery("SELECT Id FROM Account WHERE AccountNumber = 'DL-004'")) {
        id = column(rs, "Id").get(0);
      }
      try (PreparedStatement p = c.prepareStatement("UPDATE Account SET Name = ? WHERE Id = ?")) {
        p.setString(1, "Dogwood Limited");
        p.setString(2, id);
        assertEquals(1, p.executeUpdate());
      }
      try (Statement s = c.createStatement();
          ResultSet rs = s.executeQuery("SELECT Name FROM Account WHERE AccountNumber = 'DL-004'")) {
        assertEquals(List.of("Dogwood Limited"), column(rs, "Name"));
      }
      // an update or delete names the record by its Id
      try (PreparedStatement p = c.prepareStatement("UPDATE Account SET Name = ? WHERE AccountNumber = ?")) {
        p.setString(1, "x");
        p.setString(2, "DL-004");
        assertThrows(SQLException.class, p::executeUpdate);
      }
      try (PreparedStatement p = c.prepareStatement("DELETE FROM Account WHERE Id = ?")) {
        p.setString(1, id);
        assertEquals(1, p.executeUpdate());
      }
      try (Statement s = c.createStatement();
          ResultSet rs = s.executeQuery("SELECT Name FROM Account WHERE AccountNumber = 'DL-004'")) {
        assertFalse(rs.next());
      }
    }
  }

  @Test
  void joinsLookupsAggregatesAndFunctionsAreEvaluated() throws Exception {
    try (Connection c = open(); Statement s = c.createStatement()) {
      try (ResultSet rs = s.executeQuery("SELECT c.FirstName, a.Name FROM Contact c INNER JOIN Account a"
          + " ON c.ParentCustomerId_Id = a.Id ORDER BY c.FirstName DESC")) {
        assertEquals(List.of("Cedar Labs", "Birch Foods", "Alder Mills"), column(rs, "Name"));
      }
      try (ResultSet rs = s.executeQuery("SELECT GenderCode, COUNT(*) AS N FROM Contact GROUP BY GenderCode ORDER BY N DESC")) {
        assertEquals(List.of("2", "1"), column(rs, "N"));
      }
      try (ResultSet rs = s.executeQuery("SELECT UPPER(Name) AS U, CHAR_LENGTH(AccountNumber) AS L FROM Account WHERE Name LIKE 'B%'")) {
        assertTrue(rs.next());
        assertEquals("BIRCH FOODS", rs.getString("U"));
        assertEquals(6, rs.getInt("L"));
      }
    }
  }

  @Test
  void metadataListsEntitiesAndAttributes() throws Exception {
    try (Connection c = open()) {
      DatabaseMetaData md = c.getMetaData();
      try (ResultSet rs = md.getTables(null, null, "Account", null)) {
        assertEquals(List.of("Account"), column(rs, "TABLE_NAME"));
      }
      try (ResultSet rs = md.getColumns(null, null, "Account", "AccountNumber")) {
        List<String> names = column(rs, "COLUMN_NAME");
        assertEquals(1, names.size());
        assertTrue("AccountNumber".equalsIgnoreCase(names.get(0)), names.toString());
      }
    }
  }

  @Test
  void connectRejectsUnknownPropertiesAndForeignUrls() throws Exception {
    DynamicsCRMDriver driver = new DynamicsCRMDriver();
    assertNull(driver.connect("jdbc:other:URL=" + stub.url(), new Properties()));
    assertTrue(driver.acceptsURL("JDBC:DynamicsCRM:URL=x"));
    SQLException e = assertThrows(SQLException.class,
        () -> driver.connect("jdbc:dynamicscrm:URL=" + stub.url() + ";NoSuchSetting=1", new Properties()));
    assertTrue(e.getMessage().contains("nosuchsetting"), e.getMessage());
  }

  @Test
  void wrongTokenIsRefusedByTheService() {
    assertThrows(SQLException.class, () -> {
      try (Connection c = DriverManager.getConnection("jdbc:cdata:dynamicscrm:URL=" + stub.url()
          + ";AuthScheme=OAuth;InitiateOAuth=OFF;OAuthAccessToken=not-a-token");
          Statement s = c.createStatement()) {
        s.executeQuery("SELECT Name FROM Account").next();
      }
    });
  }

  @Test
  void propertyInfoTakesUrlSettingsAndConnectOnOpenAndIsValidAskTheService() throws Exception {
    java.util.Map<String, String> info = new java.util.HashMap<>();
    for (java.sql.DriverPropertyInfo p : new DynamicsCRMDriver().getPropertyInfo(
        "jdbc:cdata:dynamicscrm:URL=http://h;AuthScheme=OAuth", new Properties())) {
      info.put(p.name, p.value);
    }
    assertEquals("OAuth", info.get("AuthScheme"));
    assertEquals("http://h", info.get("URL"));
    CrmStub own = CrmStub.start(0);
    String url = "jdbc:cdata:dynamicscrm:URL=" + own.url() + ";AuthScheme=OAuth;InitiateOAuth=OFF;ConnectOnOpen=true;OAuthAccessToken=";
    assertThrows(SQLException.class, () -> DriverManager.getConnection(url + "not-a-token"));
    try (Connection c = DriverManager.getConnection(url + own.token())) {
      assertTrue(c.isValid(5));
      own.stop();
      assertFalse(c.isValid(5));
    }
  }
}
