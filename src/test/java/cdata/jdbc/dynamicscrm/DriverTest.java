package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import crmstub.CrmStub;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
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
import java.util.concurrent.Executors;
import java.util.stream.Stream;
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

  /** An HTTP relay on 127.0.0.1 to the stand-in that holds back its answer to a FetchXML query (RetrieveMultiple) for 8 s. */
  static HttpServer slowRelay() throws Exception {
    HttpServer relay = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    relay.createContext("/", exchange -> {
      byte[] body = exchange.getRequestBody().readAllBytes();
      HttpURLConnection c = (HttpURLConnection) new URL(stub.url() + exchange.getRequestURI()).openConnection();
      c.setRequestMethod(exchange.getRequestMethod());
      for (String h : new String[] {"Content-Type", "SOAPAction", "Authorization"}) {
        if (exchange.getRequestHeaders().getFirst(h) != null) c.setRequestProperty(h, exchange.getRequestHeaders().getFirst(h));
      }
      if (body.length > 0) {
        c.setDoOutput(true);
        c.getOutputStream().write(body);
      }
      try (InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream()) {
        byte[] answer = in.readAllBytes();
        if (new String(body, StandardCharsets.UTF_8).contains("RetrieveMultiple")) Thread.sleep(8000);
        exchange.sendResponseHeaders(c.getResponseCode(), answer.length);
        exchange.getResponseBody().write(answer);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      exchange.close();
    });
    relay.setExecutor(Executors.newCachedThreadPool());
    relay.start();
    return relay;
  }

  @Test
  void queryTimeoutEndsADelayedAnswer() throws Exception {
    HttpServer relay = slowRelay();
    try (Connection c = DriverManager.getConnection("jdbc:cdata:dynamicscrm:URL=http://127.0.0.1:" + relay.getAddress().getPort()
        + ";AuthScheme=OAuth;InitiateOAuth=OFF;OAuthAccessToken=" + stub.token()); Statement s = c.createStatement()) {
      s.setQueryTimeout(3);
      long started = System.currentTimeMillis();
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT Name FROM Account"));
      assertTrue(e.getMessage().contains("timed out after 3 seconds"), e.getMessage());
      assertTrue(System.currentTimeMillis() - started < 7000);
    } finally {
      relay.stop(0);
    }
  }

  @Test
  void logFileKeepsErrorsFollowsLogModulesAndRotates() throws Exception {
    Path dir = Files.createTempDirectory("crm-log");
    try {
      try (Connection c = open(";Logfile=" + dir.resolve("errors.log")); Statement s = c.createStatement()) {
        assertThrows(SQLException.class, () -> s.executeQuery("SELECT Nope FROM Account"));
      }
      String errors = Files.readString(dir.resolve("errors.log"));
      assertTrue(errors.contains("[Error]") && errors.contains("Nope"), errors);
      try (Connection c = open(";Logfile=" + dir.resolve("modules.log") + ";Verbosity=3;LogModules=Connection");
          Statement s = c.createStatement()) {
        s.executeQuery("SELECT Name FROM Account").close();
      }
      String lines = Files.readString(dir.resolve("modules.log"));
      assertTrue(lines.contains("[Connection]") && !lines.contains("[HTTP]") && !lines.contains("[QueryExecuted]"), lines);
      try (Connection c = open(";Logfile=" + dir.resolve("r.log") + ";Verbosity=5;MaxLogFileSize=2KB;MaxLogFileCount=2");
          Statement s = c.createStatement()) {
        s.executeQuery("SELECT Name FROM Account").close();
      }
      assertTrue(Files.exists(dir.resolve("r.log.1")));
      assertFalse(Files.exists(dir.resolve("r.log.2")));
    } finally {
      try (Stream<Path> files = Files.list(dir)) {
        files.forEach(f -> f.toFile().delete());
      }
      Files.delete(dir);
    }
  }

  @Test
  void aPooledConnectionRefusesAStatementItCannotPrepare() throws Exception {
    try (Connection p = open(); Connection c = new DynamicsCRMPooledConnection(p).getConnection()) {
      assertThrows(SQLException.class, () -> c.prepareStatement("SELEC Name FROM Account"));
      assertThrows(SQLException.class, () -> c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE));
    }
  }
}
