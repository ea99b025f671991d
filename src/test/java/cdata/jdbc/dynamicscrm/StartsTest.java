package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import ObroVo.DatabaseMetadataHelper;
import ObroVo.MySqlRemotingServer;
import ObroVo.RemotingJdbcService;
import crmstub.CrmStub;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;
import licstub.LicenceStub;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The starts beside the driver: its service file, the jar's Main-Class (dialog, licence installer, remoting daemon). */
class StartsTest {
  static CrmStub stub;

  @BeforeAll
  static void start() throws Exception {
    stub = CrmStub.start(0);
  }

  @AfterAll
  static void stop() {
    stub.stop();
  }

  static String settings() {
    return "URL=" + stub.url() + ";AuthScheme=OAuth;InitiateOAuth=OFF;OAuthAccessToken=" + stub.token();
  }

  static Properties remoting(int port) {
    Properties p = new Properties();
    p.setProperty("ListeningPort", String.valueOf(port));
    p.setProperty("User", "admin");
    p.setProperty("Password", "secret");
    p.setProperty("ConnectionString", settings());
    return p;
  }

  static List<String> column(ResultSet rs, int index) throws SQLException {
    List<String> values = new ArrayList<>();
    while (rs.next()) {
      values.add(rs.getString(index));
    }
    return values;
  }

  /** Runs the jar's start with the given console input; gives what it printed. */
  static String run(String input, String... args) throws Exception {
    PrintStream out = System.out;
    InputStream in = System.in;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    try {
      System.setOut(new PrintStream(printed, true, "UTF-8"));
      System.setIn(new ByteArrayInputStream(input.getBytes("UTF-8")));
      DynamicsCRMDriver.main(args);
    } finally {
      System.setOut(out);
      System.setIn(in);
    }
    return printed.toString("UTF-8");
  }

  @Test
  void driverManagerFindsTheDriverByItsServiceFile() throws Exception {
    assertTrue(ServiceLoader.load(Driver.class).stream().anyMatch(p -> p.type() == DynamicsCRMDriver.class));
    try (Connection c = DriverManager.getConnection("jdbc:cdata:dynamicscrm:" + settings());
        Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT Name FROM Account WHERE AccountNumber = 'BF-002'")) {
      assertEquals(List.of("Birch Foods"), column(rs, 1));
    }
  }

  @Test
  void dialogWithoutADisplaySaysSoAndTheConnectionTestIsRefused() throws Exception {
    Assumptions.assumeTrue(GraphicsEnvironment.isHeadless());
    assertTrue(run("").contains("Unable to display the UI in a headless machine."));
    // the dialog's Test Connection and object explorer connect through this check
    DatabaseMetadataHelper helper = new DatabaseMetadataHelper();
    helper.connect(settings());
    assertEquals("No valid license is installed.", helper.getLastError().getMessage());
    assertFalse(helper.getConnection().isConnected());
  }

  @Test
  void licenceInstallerReportsTheRefusalAndKeepsNoLicenceFile() throws Exception {
    LicenceStub licence = LicenceStub.start(0);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(licence.port()));
    try {
      String text = run("Ann\nann@example.com\nTRIAL\n\n", "-license");
      assertTrue(text.contains("Error downloading license: This licence server issues no licences."), text);
      assertEquals(1, licence.requests.size());
    } finally {
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      licence.stop();
    }
    File classes = new File(DynamicsCRMDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
    assertFalse(new File(classes, "cdata.jdbc.dynamicscrm.lic").exists());
  }

  @Test
  void remotingDaemonIsNotStartedWithoutALicence() throws Exception {
    Exception e = assertThrows(Exception.class, () -> new RemotingJdbcService().start(RemotingJdbcService.createServer(remoting(0))));
    assertTrue(e.getMessage().contains("is not licensed and was not started"), e.getMessage());
  }

  @Test
  void remotingServerIsNotMadeWithoutAUser() {
    Properties settings = remoting(0);
    settings.remove("User");
    settings.remove("Password");
    assertThrows(IllegalArgumentException.class, () -> RemotingJdbcService.createServer(settings));
  }

  @Test
  void remotingServerAnswersAMySqlClient(@TempDir Path dir) throws Exception {
    Path views = Files.writeString(dir.resolve("views.json"), "{\"BigAccounts\": {\"query\": \"SELECT Name FROM Account\"}}");
    Properties settings = remoting(0);
    settings.setProperty("ConnectionString", settings() + ";UserDefinedViews=" + views);
    // started directly, behind the licence check of the daemon
    MySqlRemotingServer server = RemotingJdbcService.createServer(settings);
    server.start();
    String url = "jdbc:mariadb://127.0.0.1:" + server.getListeningPort() + "/CRM";
    try (Connection c = DriverManager.getConnection(url, "admin", "secret"); Statement s = c.createStatement()) {
      try (ResultSet rs = s.executeQuery("SHOW DATABASES")) {
        assertEquals(List.of("CRM", "INFORMATION_SCHEMA", "mysql"), column(rs, 1));
      }
      try (ResultSet rs = s.executeQuery("SHOW TABLES")) {
        assertTrue(column(rs, 1).contains("Account"));
      }
      try (ResultSet rs = s.executeQuery("SELECT TABLE_SCHEMA, TABLE_NAME FROM INFORMATION_SCHEMA.TABLES")) {
        List<String> tables = new ArrayList<>();
        while (rs.next()) {
          tables.add(rs.getString(1) + "." + rs.getString(2));
        }
        assertTrue(tables.contains("CRM.Contact"), tables.toString());
      }
      // the query is evaluated over the rows of the system table
      String names = "SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE ";
      for (String where : new String[] {"TABLE_NAME = 'Account'", "TABLE_NAME LIKE 'Acc%'", "TABLE_TYPE = 'VIEW'"}) {
        try (ResultSet rs = s.executeQuery(names + where)) {
          assertEquals(List.of(where.contains("VIEW") ? "BigAccounts" : "Account"), column(rs, 1));
        }
      }
      try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM sys_tablecolumns WHERE TableName = 'Account'")) {
        List<String> count = column(rs, 1);
        assertEquals(count, column(s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'Account'"), 1));
      }
      try (ResultSet rs = s.executeQuery("SELECT Name FROM Account WHERE AccountNumber = 'BF-002'")) {
        assertEquals(List.of("Birch Foods"), column(rs, 1));
      }
      SQLException denied = assertThrows(SQLException.class, () -> DriverManager.getConnection(url, "admin", "wrong"));
      assertTrue(denied.getMessage().contains("Access denied"), denied.getMessage());
    } finally {
      server.stop();
    }
  }
}
