package cdata.jdbc.dynamicscrm;

import static cdata.jdbc.dynamicscrm.DriverTest.column;
import static org.junit.jupiter.api.Assertions.*;

import ObroVo.ConnectionSettings;
import ObroVo.MetadataCache;
import ObroVo.MetadataFilterSource;
import ObroVo.TableInfo;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Metadata and system tables, through DriverManager, against the CRM stand-in (stubs/crm). */
class MetadataTest extends StubConnections {
  @Test
  void patternsAndNoTableNameCoverEveryTable() throws Exception {
    try (Connection c = open("")) {
      DatabaseMetaData md = c.getMetaData();
      List<String> tables = column(md.getTables(null, null, "%", null), "TABLE_NAME");
      int columns = 0;
      for (String table : tables) {
        columns += column(md.getColumns(null, null, table, null), "COLUMN_NAME").size();
      }
      assertEquals(columns, column(md.getColumns(null, null, "%", "%"), "COLUMN_NAME").size());
      try (ResultSet rs = md.getColumns(null, null, "Acc%", null)) {
        assertTrue(rs.next());
        assertEquals(1, rs.getInt("ORDINAL_POSITION"));
        List<String> names = column(rs, "TABLE_NAME");
        assertEquals(column(md.getColumns(null, null, "Account", null), "TABLE_NAME").size() - 1, names.size());
        assertTrue(names.stream().allMatch("Account"::equals), names.toString());
      }
      try (ResultSet rs = md.getColumns(null, null, "Account", "AccountNumber")) {
        assertTrue(rs.next());
        assertEquals("YES", rs.getString("IS_NULLABLE"));
        assertEquals("NO", rs.getString("IS_AUTOINCREMENT"));
      }
      assertEquals(tables, new ArrayList<>(new LinkedHashSet<>(column(md.getPrimaryKeys(null, null, null), "TABLE_NAME"))));
      String catalog = column(md.getCatalogs(), "TABLE_CAT").get(0);
      // a lookup with several targets has a key for each, named as getTables names the tables
      try (ResultSet rs = md.getImportedKeys(null, null, "Contact")) {
        List<String> keys = new ArrayList<>();
        while (rs.next()) {
          assertEquals(catalog, rs.getString("PKTABLE_CAT"));
          assertTrue(tables.contains(rs.getString("PKTABLE_NAME")), rs.getString("PKTABLE_NAME"));
          keys.add(rs.getString("FKCOLUMN_NAME") + ">" + rs.getString("PKTABLE_NAME"));
        }
        assertTrue(keys.containsAll(List.of("ownerid_id>Systemuser", "ownerid_id>Team", "parentcustomerid_id>Account")), keys.toString());
      }
      assertTrue(column(md.getExportedKeys(null, null, "Account"), "FKTABLE_NAME").contains("Contact"));
    }
  }

  /** A table kept in the metadata cache is found when its type is among the types asked for. */
  @Test
  void cachedTableIsFoundByItsType() throws Exception {
    MetadataCache cache = new MetadataCache();
    cache.putTable(new TableInfo("CRM", "CRM", "Account", "TABLE", null, null, false, null));
    MetadataFilterSource source = new MetadataFilterSource(new ConnectionSettings(), null, cache);
    assertEquals(1, source.getTables("CRM", "CRM", "Account", new String[] {"TABLE"}).length);
  }

  @Test
  void systemTablesAreResultSetsFilteredByLike() throws Exception {
    try (Connection c = open(""); Statement s = c.createStatement()) {
      assertTrue(s.execute("SELECT * FROM sys_tables"));
      assertEquals(-1, s.getUpdateCount());
      try (ResultSet rs = s.getResultSet()) {
        assertEquals("TableName", rs.getMetaData().getColumnName(3));
        assertTrue(column(rs, "TableName").contains("Account"));
      }
      try (ResultSet rs = s.executeQuery("SELECT TableName FROM sys_tables WHERE TableName LIKE 'A%'")) {
        List<String> names = column(rs, "TableName");
        assertTrue(names.contains("Account") && names.stream().allMatch(n -> n.startsWith("A")), names.toString());
      }
      try (ResultSet rs = s.executeQuery("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Account' AND ColumnName LIKE 'acc%'")) {
        assertEquals(List.of("accountkey", "accountnumber"), column(rs, "ColumnName"));
      }
      // an empty result still names its columns
      try (ResultSet rs = s.executeQuery("SELECT * FROM sys_identity")) {
        assertEquals("Id", rs.getMetaData().getColumnName(1));
        assertFalse(rs.next());
      }
      try (ResultSet rs = s.executeQuery("SELECT * FROM LastResultInfo")) {
        assertEquals(6, rs.getMetaData().getColumnCount());
      }
      SQLException e = assertThrows(SQLException.class, () -> s.executeQuery("SELECT * FROM sys_nosuch"));
      assertTrue(e.getMessage().contains("could not be found"), e.getMessage());
    }
  }

  /** sys_querystats lists the statements that the connection ran, with the rows they gave and their times. */
  @Test
  void queryStatsListTheStatementsRun() throws Exception {
    try (Connection c = open(""); Statement s = c.createStatement()) {
      assertEquals(3, column(s.executeQuery("SELECT Name FROM Account"), "Name").size());
      assertEquals(1, column(s.executeQuery("SELECT Name FROM Account WHERE Name = 'Cedar Labs'"), "Name").size());
      try (ResultSet rs = s.executeQuery("SELECT * FROM sys_querystats")) {
        for (String query : new String[] {"SELECT Name FROM Account", "SELECT Name FROM Account WHERE Name = 'Cedar Labs'"}) {
          assertTrue(rs.next());
          assertEquals(query + "|SELECT|" + (query.contains("WHERE") ? 1 : 3), rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getLong(3));
          assertTrue(rs.getLong(4) >= 0 && !rs.wasNull());
        }
        assertFalse(rs.next());
      }
    }
  }

  @Test
  void createSchemaWritesToLocationAndCacheMetadataKeepsTablesUntilReset(@TempDir Path dir) throws Exception {
    String settings = ";CacheMetadata=true;Location=" + dir;
    try (Connection c = open(settings); Statement s = c.createStatement()) {
      List<String> before = column(c.getMetaData().getTables(null, null, "%", null), "TABLE_NAME");
      s.execute("EXEC CreateSchema @TableName='BigAccounts', @Query='SELECT Name FROM Account WHERE NumberOfEmployees > 50'");
      assertTrue(Files.isRegularFile(dir.resolve("BigAccounts.rsd")));
      try (ResultSet rs = s.executeQuery("SELECT Name FROM BigAccounts ORDER BY Name")) {
        assertEquals(List.of("Alder Mills", "Cedar Labs"), column(rs, "Name"));
      }
      // another connection answers from the kept metadata, one without CacheMetadata reads it anew
      try (Connection cached = open(settings)) {
        assertEquals(before, column(cached.getMetaData().getTables(null, null, "%", null), "TABLE_NAME"));
      }
      try (Connection live = open(";Location=" + dir)) {
        assertTrue(column(live.getMetaData().getTables(null, null, "%", null), "TABLE_NAME").contains("BigAccounts"));
      }
      s.execute("RESET SCHEMA CACHE");
      assertTrue(column(c.getMetaData().getTables(null, null, "%", null), "TABLE_NAME").contains("BigAccounts"));
    }
  }

  @Test
  void createSchemaTakesFetchXmlWhoseEntityNameHasCapitals(@TempDir Path dir) throws Exception {
    try (Connection c = open(";Location=" + dir); Statement s = c.createStatement()) {
      s.execute("EXEC CreateSchema @TableName='FetchedAccounts', @Query='<fetch><entity name=\"Account\"><attribute name=\"name\"/></entity></fetch>'");
      try (ResultSet rs = s.executeQuery("SELECT name FROM FetchedAccounts ORDER BY name")) {
        assertEquals(List.of("Alder Mills", "Birch Foods", "Cedar Labs"), column(rs, "name"));
      }
    }
  }

  @Test
  void userDefinedViewsAreListedAndQueried(@TempDir Path dir) throws Exception {
    Path views = dir.resolve("views.json");
    Files.writeString(views, "{\"BigAccountsView\": {\"query\": \"SELECT Name, NumberOfEmployees FROM Account WHERE NumberOfEmployees > 50\"}}");
    try (Connection c = open(";UserDefinedViews=" + views + ";UserViewsSchemaName=UserViews"); Statement s = c.createStatement()) {
      try (ResultSet rs = c.getMetaData().getTables(null, "UserViews", "%", new String[] {"VIEW"})) {
        assertEquals(List.of("BigAccountsView"), column(rs, "TABLE_NAME"));
      }
      try (ResultSet rs = s.executeQuery("SELECT Name FROM UserViews.BigAccountsView WHERE Name LIKE 'A%'")) {
        assertEquals(List.of("Alder Mills"), column(rs, "Name"));
      }
      try (ResultSet rs = s.executeQuery("SELECT COUNT(*) FROM UserViews.BigAccountsView")) {
        assertEquals(List.of("2"), column(rs, "COUNT(*)"));
      }
      try (ResultSet rs = c.getMetaData().getColumns(null, "UserViews", "BigAccountsView", null)) {
        assertEquals(List.of("Name", "NumberOfEmployees"), column(rs, "COLUMN_NAME"));
      }
    }
  }
}
