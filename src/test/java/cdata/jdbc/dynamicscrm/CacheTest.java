package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import crmstub.CrmStub;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Replication and caching into SQLite, PostgreSQL and MariaDB, through DriverManager, against the CRM
 * stand-in. The PostgreSQL and MariaDB servers are the ones .ci/run starts; without them those tests
 * are skipped.
 */
class CacheTest {
  static final String POSTGRES = "jdbc:postgresql://127.0.0.1:55432/postgres?user=postgres";
  static final String MARIADB = "jdbc:mariadb://127.0.0.1:53306/cache?user=root";
  CrmStub stub;
  @TempDir Path dir;

  @BeforeEach
  void start() throws Exception {
    stub = CrmStub.start(0);
    Class.forName("cdata.jdbc.dynamicscrm.DynamicsCRMDriver");
  }

  @AfterEach
  void stop() {
    stub.stop();
  }

  Connection open(String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:cdata:dynamicscrm:URL=" + stub.url()
        + ";AuthScheme=OAuth;InitiateOAuth=OFF;OAuthAccessToken=" + stub.token() + ";" + settings);
  }

  static List<String> rows(Connection c, String sql) throws SQLException {
    List<String> values = new ArrayList<>();
    try (Statement s = c.createStatement()) {
      assertTrue(s.execute(sql), sql + " gives no result set");
      ResultSet rs = s.getResultSet();
      while (rs.next()) {
        StringBuilder row = new StringBuilder(rs.getString(1));
        for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
          row.append('|').append(rs.getString(i));
        }
        values.add(row.toString());
      }
    }
    return values;
  }

  static int run(Connection c, String sql) throws SQLException {
    try (Statement s = c.createStatement()) {
      return s.executeUpdate(sql);
    }
  }

  /** The cache database at the URL, emptied; the test is skipped when its server is not running. */
  static Connection target(String url) throws SQLException {
    Connection target;
    try {
      target = DriverManager.getConnection(url);
    } catch (SQLException e) {
      assumeTrue(false, "no server for " + url);
      throw e;
    }
    run(target, "DROP TABLE IF EXISTS Account");
    run(target, "DROP TABLE IF EXISTS Big");
    return target;
  }

  /**
   * REPLICATE creates the table and copies the accounts; after an INSERT, an UPDATE and a DELETE on the
   * service a second REPLICATE brings them; a REPLICATE of a SELECT copies its rows; CHECKCACHE reports
   * what differs; DROP CACHE drops the table.
   */
  void replicate(String settings, Connection target) throws Exception {
    try (Connection c = open(settings)) {
      assertEquals(3, run(c, "REPLICATE Account"));
      assertEquals(List.of("Alder Mills|120", "Birch Foods|40", "Cedar Labs|75"),
          rows(target, "SELECT name, numberofemployees FROM Account ORDER BY name"));
      String alder = rows(c, "SELECT Id FROM Account WHERE Name = 'Alder Mills'").get(0);
      String cedar = rows(c, "SELECT Id FROM Account WHERE Name = 'Cedar Labs'").get(0);
      run(c, "UPDATE Account SET Name = 'Cedar Labs Inc' WHERE Id = '" + cedar + "'");
      run(c, "DELETE FROM Account WHERE Id = '" + rows(c, "SELECT Id FROM Account WHERE Name = 'Birch Foods'").get(0) + "'");
      run(c, "INSERT INTO Account (Name) VALUES ('Dogwood Inc')");
      assertTrue(run(c, "REPLICATE Account") >= 3); // the changed rows, the new one and the deleted one
      assertEquals(List.of("Alder Mills", "Cedar Labs Inc", "Dogwood Inc"), rows(target, "SELECT name FROM Account ORDER BY name"));

      assertEquals(2, run(c, "REPLICATE [Big] SELECT Name FROM Account WHERE NumberOfEmployees > 50"));
      assertEquals(2, run(c, "REPLICATE [Big] SELECT Name FROM Account WHERE NumberOfEmployees > 50"));
      assertEquals(List.of("Alder Mills", "Cedar Labs Inc"), rows(target, "SELECT * FROM Big").stream().sorted().toList());

      String id = target.getMetaData().getIdentifierQuoteString() + "Id" + target.getMetaData().getIdentifierQuoteString();
      run(target, "DELETE FROM Account WHERE " + id + " = '" + alder + "'");
      run(target, "UPDATE Account SET modifiedon = '2020-01-01 00:00:00' WHERE " + id + " = '" + cedar + "'");
      run(target, "INSERT INTO Account (" + id + ", name) VALUES ('gone', 'Gone')");
      assertEquals(List.of(alder + "|Missing", cedar + "|Changed", "gone|Deleted").stream().sorted().toList(),
          rows(c, "CHECKCACHE Account").stream().sorted().toList());

      assertEquals(1, run(c, "DROP CACHE Account"));
      assertThrows(SQLException.class, () -> rows(target, "SELECT name FROM Account"));
      SQLException e = assertThrows(SQLException.class, () -> run(c, "DROP CACHE Account"));
      assertTrue(e.getMessage().contains("no table Account"), e.getMessage());
    }
  }

  @Test
  void replicateIntoSqlite() throws Exception {
    String url = "jdbc:sqlite:" + dir.resolve("cache.db");
    replicate("CacheDriver=org.sqlite.JDBC;CacheConnection='" + url + "'", target(url));
  }

  @Test
  void replicateIntoPostgres() throws Exception {
    replicate("CacheDriver=org.postgresql.Driver;CacheConnection='" + POSTGRES + "'", target(POSTGRES));
  }

  @Test
  void replicateIntoMariaDb() throws Exception {
    replicate("CacheDriver=org.mariadb.jdbc.Driver;CacheConnection='" + MARIADB + "'", target(MARIADB));
  }

  /**
   * Each REPLICATE leaves its status in sys_syncstatus; a second run of the statement resumes from its recorded
   * LastModTime (not from the newest time in the cache, which is put off here) and updates the record; a failed
   * run is listed with its message.
   */
  @Test
  void replicationStatusIsRecordedAndResumedFrom() throws Exception {
    String url = "jdbc:sqlite:" + dir.resolve("cache.db");
    Connection target = target(url);
    try (Connection c = open("CacheDriver=org.sqlite.JDBC;CacheConnection='" + url + "'")) {
      String statement = "REPLICATE [cache_account] SELECT * FROM Account";
      String status = "SELECT Source, Destination, Query, LastModTime, Status, Info, AffectedRows FROM sys_syncstatus";
      assertEquals(3, run(c, statement));
      String newest = new java.sql.Timestamp(Long.parseLong(rows(target, "SELECT MAX(modifiedon) FROM cache_account").get(0))).toString();
      String done = stub.url() + "|" + url + "|REPLICATE cache_account SELECT * FROM Account|" + newest + "|S|Records affected: 3|3";
      assertEquals(List.of(done), rows(c, status));
      String firstRun = rows(c, "SELECT LastRunTime FROM sys_syncstatus").get(0);
      run(target, "UPDATE cache_account SET modifiedon = 4102444800000");
      assertEquals(3, run(c, statement));
      assertEquals(List.of(done), rows(c, status));
      assertNotEquals(firstRun, rows(c, "SELECT LastRunTime FROM sys_syncstatus").get(0));
      SQLException e = assertThrows(SQLException.class, () -> run(c, "REPLICATE [cache_x] SELECT * FROM NoSuchTable"));
      assertEquals(List.of(stub.url() + "|" + url + "|REPLICATE cache_x SELECT * FROM NoSuchTable|null|F|" + e.getMessage() + "|0"),
          rows(c, status + " WHERE Status = 'F'"));
    }
  }

  /** With AutoCache a SELECT is answered from the cache while it is within CacheTolerance. */
  @Test
  void autoCacheAnswersSelectsFromTheCache() throws Exception {
    try (Connection c = open("AutoCache=true;CacheLocation=" + dir)) {
      assertEquals(3, run(c, "CACHE Account"));
      assertEquals(List.of("Alder Mills", "Cedar Labs"), rows(c, "SELECT Name FROM Account WHERE NumberOfEmployees > 50 ORDER BY Name"));
      run(c, "UPDATE Account SET Name = 'Alder' WHERE Id = '" + rows(c, "SELECT Id FROM Account WHERE Name = 'Alder Mills'").get(0) + "'");
      assertEquals(List.of("Alder Mills"), rows(c, "SELECT Name FROM Account WHERE Name LIKE 'Alder%'"));
      assertTrue(Files.exists(dir.resolve("DynamicsCRM.db")));
    }
    try (Connection c = open("AutoCache=true;CacheTolerance=0;CacheLocation=" + dir)) {
      assertEquals(List.of("Alder"), rows(c, "SELECT Name FROM Account WHERE Name LIKE 'Alder%'"));
    }
  }

  /** GETDELETED lists the records deleted from a table, by the table's own id attribute. */
  @Test
  void getDeletedListsDeletedRecords() throws Exception {
    try (Connection c = open("")) {
      String id = rows(c, "SELECT Id FROM Contact").get(0);
      assertEquals(List.of(), rows(c, "GETDELETED FROM Contact"));
      run(c, "DELETE FROM Contact WHERE Id = '" + id + "'");
      assertEquals(id, rows(c, "GETDELETED FROM Contact").get(0).split("\\|")[0]);
    }
  }

  /** GETDELETED finds its DataVersion condition among three joined conditions. */
  @Test
  void getDeletedTakesThreeConditions() throws Exception {
    try (Connection c = open("")) {
      String id = rows(c, "SELECT Id FROM Contact").get(0);
      run(c, "DELETE FROM Contact WHERE Id = '" + id + "'");
      assertEquals(id, rows(c, "GETDELETED FROM Contact WHERE Id IS NOT NULL AND FullName IS NOT NULL AND DataVersion > '1'")
          .get(0).split("\\|")[0]);
    }
  }

  /** A cache database that cannot be opened, or a driver jar that is not there, is refused with a message. */
  @Test
  void wrongCacheSettingsAreRefused() throws Exception {
    for (String settings : new String[] {"CacheConnection='jdbc:nosuch:db'",
        "CacheDriver=org.sqlite.JDBC;CacheConnection='jdbc:sqlite:" + dir.resolve("none/x.db") + "'",
        "Jar=" + dir.resolve("none.jar") + ";CacheDriver=org.sqlite.JDBC;CacheConnection='jdbc:sqlite:" + dir.resolve("x.db") + "'"}) {
      try (Connection c = open(settings)) {
        SQLException e = assertThrows(SQLException.class, () -> run(c, "REPLICATE Account"));
        assertTrue(e.getMessage().startsWith("The cache database"), e.getMessage());
      }
    }
  }
}
