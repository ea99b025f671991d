package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Writes through DriverManager against the CRM stand-in: the statements that become other requests than Create/Update/Delete. */
class WritesTest extends StubConnections {
  /** The values of the first column of a query, joined by commas. */
  static String query(Connection c, String sql, String... params) throws SQLException {
    try (PreparedStatement p = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        p.setString(i + 1, params[i]);
      }
      List<String> values = new ArrayList<>();
      try (ResultSet rs = p.executeQuery()) {
        while (rs.next()) {
          values.add(rs.getString(1));
        }
      }
      return String.join(",", values);
    }
  }

  static int update(Connection c, String sql, String... params) throws SQLException {
    try (PreparedStatement p = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        p.setString(i + 1, params[i]);
      }
      return p.executeUpdate();
    }
  }

  static void refused(Connection c, String message, String sql) {
    SQLException e = assertThrows(SQLException.class, () -> update(c, sql));
    assertTrue(String.valueOf(e.getMessage()).contains(message), e.getMessage());
  }

  @Test
  void lookupOwnerStateAndPicklistColumnsAreWritten() throws Exception {
    try (Connection c = open("")) {
      String contact = query(c, "SELECT Id FROM Contact WHERE FirstName = 'Ana'");
      assertEquals(1, update(c, "INSERT INTO Account (Name, AccountNumber, IndustryCode, PrimaryContactId_Id) VALUES ('Elm', 'EL-1', 'Retail', ?)", contact));
      String id = query(c, "SELECT Id FROM Account WHERE AccountNumber = 'EL-1'");
      assertEquals("Retail,Ana Lopez", query(c, "SELECT IndustryCode FROM Account WHERE Id = ?", id) + "," + query(c, "SELECT PrimaryContactId_Name FROM Account WHERE Id = ?", id));
      String team = query(c, "SELECT Id FROM Team");
      assertEquals(1, update(c, "UPDATE Account SET OwnerId_Id = ?, OwnerId_LogicalName = 'team' WHERE Id = ?", team, id));
      assertEquals("team", query(c, "SELECT OwnerId_LogicalName FROM Account WHERE Id = ?", id));
      assertEquals(1, update(c, "UPDATE Account SET StateCode = 'Inactive' WHERE Id = ?", id));
      assertEquals("Inactive", query(c, "SELECT StatusCode FROM Account WHERE Id = ?", id));
      refused(c, "Unknown column Bogus", "INSERT INTO Account (Name, Bogus) VALUES ('x', 'y')");
      refused(c, "Unknown column Bogus", "UPDATE Account SET Bogus = 'y' WHERE Id = '" + id + "'");
      refused(c, "read-only column CreatedOn", "INSERT INTO Account (Name, CreatedOn) VALUES ('x', '2020-01-01')");
      refused(c, "Accounting,Consulting", "UPDATE Account SET IndustryCode = 'Bogus' WHERE Id = '" + id + "'");
      refused(c, "Active,Inactive", "UPDATE Account SET StateCode = 'Bogus' WHERE Id = '" + id + "'");
    }
  }

  @Test
  void upsertUpdatesByIdOrAlternateKeyAndCreatesTheRest() throws Exception {
    try (Connection c = open("")) {
      String id = query(c, "SELECT Id FROM Account WHERE AccountNumber = 'AM-001'");
      assertEquals(1, update(c, "UPSERT INTO Account (Id, Name) VALUES (?, 'Alder Works')", id));
      assertEquals(1, update(c, "UPSERT INTO Account (Id, Name) VALUES ('11111111-2222-3333-4444-555555555555', 'Oak')"));
      assertEquals(1, update(c, "UPSERT INTO Account (Name, AccountKey) VALUES ('Cedar Two', 'CL-003')"));
      assertEquals(1, update(c, "UPSERT INTO Account (Name, AccountKey) VALUES ('Fir', 'FI-9')"));
      assertEquals("Alder Works", query(c, "SELECT Name FROM Account WHERE Id = ?", id));
      assertEquals("Oak", query(c, "SELECT Name FROM Account WHERE Id = '11111111-2222-3333-4444-555555555555'"));
      assertEquals("Cedar Two", query(c, "SELECT Name FROM Account WHERE AccountNumber = 'CL-003'"));
      assertEquals("Fir", query(c, "SELECT Name FROM Account WHERE AccountNumber = 'FI-9'"));
    }
  }

  @Test
  void listMembersAndCampaignItemsAreAddedReadAndRemoved() throws Exception {
    try (Connection c = open("")) {
      String list = query(c, "SELECT Id FROM List"), contact = query(c, "SELECT Id FROM Contact WHERE FirstName = 'Ben'");
      assertEquals(1, update(c, "INSERT INTO ListMember (ListId_Id, EntityId_Id) VALUES (?, ?)", list, contact));
      assertEquals("1", query(c, "SELECT MemberCount FROM List"));
      String member = query(c, "SELECT Id FROM ListMember");
      assertEquals("1", query(c, "SELECT COUNT(*) FROM ListMember"));
      assertTrue(member.endsWith("|" + list + "|" + contact), member);
      assertEquals(1, update(c, "DELETE FROM ListMember WHERE Id = ?", member));
      assertEquals("0", query(c, "SELECT MemberCount FROM List"));
      String campaign = query(c, "SELECT Id FROM Campaign");
      assertEquals(1, update(c, "INSERT INTO CampaignItem (CampaignId_Id, EntityId, EntityType) VALUES (?, ?, 'contact')", campaign, contact));
      String item = query(c, "SELECT Id FROM CampaignItem");
      assertEquals(contact, query(c, "SELECT EntityId FROM CampaignItem"));
      assertEquals(1, update(c, "DELETE FROM CampaignItem WHERE Id = ?", item));
      assertEquals("", query(c, "SELECT Id FROM CampaignItem"));
    }
  }

  /** With no saved query left, SavedQueryFilter adds no views and the tables are still listed. */
  @Test
  void noSavedQueriesListTheTablesAndNoViews() throws Exception {
    try (Connection c = open(";SavedQueryFilter=*")) {
      for (String id : query(c, "SELECT Id FROM SavedQuery").split(",")) {
        assertEquals(1, update(c, "DELETE FROM SavedQuery WHERE Id = ?", id));
      }
      List<String> types = new ArrayList<>();
      try (ResultSet rs = c.getMetaData().getTables(null, null, "Account", null)) {
        while (rs.next()) {
          types.add(rs.getString("TABLE_TYPE"));
        }
      }
      assertEquals(List.of("TABLE"), types);
    }
  }

  @Test
  void optionSetInfoChangesTableAndGlobalOptionSets() throws Exception {
    try (Connection c = open("")) {
      String table = "SELECT OptionSetString FROM OptionSetInfo WHERE TableName = 'Contact' AND ColumnName = 'gendercode'";
      assertEquals(1, update(c, "INSERT INTO OptionSetInfo (TableName, ColumnName, OptionSetString, OptionSetInt) VALUES ('Contact', 'gendercode', 'Other', 3)"));
      assertEquals(1, update(c, "UPDATE OptionSetInfo SET OptionSetString = 'Diverse' WHERE TableName = 'Contact' AND ColumnName = 'gendercode' AND OptionSetInt = 3"));
      assertEquals("Male,Female,Diverse", query(c, table));
      assertEquals(1, update(c, "DELETE FROM OptionSetInfo WHERE TableName = 'Contact' AND ColumnName = 'gendercode' AND OptionSetInt = 3"));
      assertEquals("Male,Female", query(c, table));
      refused(c, "has no value 9", "UPDATE OptionSetInfo SET OptionSetString = 'x' WHERE TableName = 'Contact' AND ColumnName = 'gendercode' AND OptionSetInt = 9");
      String global = "SELECT OptionSetString FROM OptionSetInfo WHERE ColumnName = 'priority'";
      assertEquals(1, update(c, "INSERT INTO OptionSetInfo (ColumnName, OptionSetString, OptionSetInt) VALUES ('priority', 'Urgent', 4)"));
      assertEquals(1, update(c, "UPDATE OptionSetInfo SET OptionSetString = 'Top' WHERE ColumnName = 'priority' AND OptionSetInt = 4"));
      assertEquals(1, update(c, "DELETE FROM OptionSetInfo WHERE ColumnName = 'priority' AND OptionSetInt = 1"));
      assertEquals("Normal,High,Top", query(c, global));
      assertEquals(1, update(c, "INSERT INTO OptionSetInfo (ColumnName, DisplayName, OptionSetString, OptionSetInt) VALUES ('region', 'Region', 'North', 1)"));
      assertEquals("North", query(c, "SELECT OptionSetString FROM OptionSetInfo WHERE ColumnName = 'region'"));
    }
  }

  /** Renaming a global option set alone (no option label given) counts the row it changed. */
  @Test
  void optionSetDisplayNameAloneCountsItsRow() throws Exception {
    try (Connection c = open("")) {
      assertEquals(1, update(c, "UPDATE OptionSetInfo SET DisplayName = 'Priority Level' WHERE ColumnName = 'priority' AND OptionSetInt = 2"));
      assertEquals("Priority Level", query(c, "SELECT DisplayName FROM OptionSetInfo WHERE ColumnName = 'priority' AND OptionSetInt = 2"));
    }
  }

  /** The outcome of each row of a bulk insert stays in LastResultInfo after the statement. */
  @Test
  void aRowThatABulkInsertCouldNotWriteIsToldInTheLastResultInfo() throws Exception {
    try (Connection c = open("")) {
      assertEquals(0, update(c, "INSERT INTO Account (Name, AccountNumber) SELECT Name, AccountNumber FROM Account WHERE AccountNumber = 'AM-001'"));
      assertEquals("false,A account with the same accountnumber already exists.", query(c, "SELECT Success FROM sys_lastresultinfo")
        + "," + query(c, "SELECT ErrorMessage FROM sys_lastresultinfo"));
    }
  }

  @Test
  void bulkStatementsAndBatchesChangeEveryRow() throws Exception {
    try (Connection c = open(";BatchSize=2")) {
      assertEquals(3, update(c, "INSERT INTO Account (Name) SELECT FullName FROM Contact WHERE EmailAddress1 LIKE '%@example.com'"));
      assertEquals("Ana Lopez,Ben Smith,Chen Li", query(c, "SELECT Name FROM Account WHERE Name IN ('Ana Lopez', 'Ben Smith', 'Chen Li') ORDER BY Name"));
      assertEquals(2, update(c, "UPDATE Account (Id, Description) SELECT Id, Name FROM Account WHERE Name IN ('Ana Lopez', 'Ben Smith')"));
      assertEquals("Ana Lopez,Ben Smith", query(c, "SELECT Description FROM Account WHERE Description IS NOT NULL ORDER BY Description"));
      assertEquals(3, update(c, "DELETE FROM Account SELECT Id FROM Account WHERE Name IN ('Ana Lopez', 'Ben Smith', 'Chen Li')"));
      assertEquals("", query(c, "SELECT Name FROM Account WHERE Name IN ('Ana Lopez', 'Ben Smith', 'Chen Li')"));
      try (PreparedStatement p = c.prepareStatement("INSERT INTO Account (Name, AccountNumber) VALUES (?, ?)")) {
        for (int i = 1; i <= 3; i++) {
          p.setString(1, "Batch " + i);
          p.setString(2, "BA-" + i);
          p.addBatch();
        }
        assertArrayEquals(new int[] {1, 1, 1}, p.executeBatch());
        // a row that the service refuses fails alone, with the service's message
        p.setString(1, "Good");
        p.setString(2, "GB-1");
        p.addBatch();
        p.setString(1, "Dup");
        p.setString(2, "AM-001");
        p.addBatch();
        BatchUpdateException e = assertThrows(BatchUpdateException.class, p::executeBatch);
        assertArrayEquals(new int[] {1, Statement.EXECUTE_FAILED}, e.getUpdateCounts());
        assertEquals("A account with the same accountnumber already exists.", e.getMessage());
      }
      assertEquals("Good", query(c, "SELECT Name FROM Account WHERE Name IN ('Good', 'Dup')"));
      assertEquals("Batch 1,Batch 2,Batch 3", query(c, "SELECT Name FROM Account WHERE AccountNumber LIKE 'BA-%' ORDER BY Name"));
      assertEquals(2, update(c, "INSERT INTO Account (Name, AccountNumber) VALUES ('Rows 1', 'RO-1'), ('Rows 2', 'RO-2')"));
    }
  }

  @Test
  void transactionsLocalViewsLoadMemoryAndUpdategrams() throws Exception {
    try (Connection c = open(";Other=allowupdategrams=true"); Statement s = c.createStatement()) {
      assertTrue(assertThrows(SQLException.class, () -> s.execute("BEGIN TRANSACTION")).getMessage().contains("Transactions are not supported"));
      assertFalse(s.execute("COMMIT"));
      assertThrows(SQLException.class, () -> s.execute("ROLLBACK"));
      s.execute("CREATE LOCAL VIEW birch AS SELECT Name, AccountNumber FROM Account WHERE Name LIKE 'B%'");
      assertEquals("BF-002", query(c, "SELECT v.AccountNumber FROM birch v"));
      s.execute("ALTER LOCAL VIEW birch AS SELECT Name FROM Account WHERE AccountNumber = 'BF-002'");
      assertEquals("Birch Foods", query(c, "SELECT * FROM birch"));
      s.execute("DROP LOCAL VIEW birch");
      assertThrows(SQLException.class, () -> query(c, "SELECT * FROM birch"));
      try (ResultSet rs = s.executeQuery("LOAD MEMORY SELECT Name FROM Account WHERE AccountNumber = 'BF-002'")) {
        assertTrue(rs.next());
        assertEquals("Birch Foods", rs.getString(1));
      }
      assertEquals(1, s.executeUpdate("<sync><after><Account><Name>Gram</Name><AccountNumber>UG-1</AccountNumber></Account></after></sync>"));
      String id = query(c, "SELECT Id FROM Account WHERE AccountNumber = 'UG-1'");
      assertEquals(1, s.executeUpdate("<sync><before><Account><Id>" + id + "</Id></Account></before><after><Account><Name>Gram 2</Name></Account></after></sync>"));
      assertEquals("Gram 2", query(c, "SELECT Name FROM Account WHERE Id = ?", id));
      String u = "<before><Account><Id>" + id + "</Id></Account></before><after><Account><Name>Gram 2</Name></Account></after>";
      assertEquals(3, s.executeUpdate("<root><sync>" + u + u + "</sync><sync>" + u + "</sync></root>"));
      assertEquals(1, s.executeUpdate("<sync><before><Account><Id>" + id + "</Id></Account></before><after></after></sync>"));
      assertEquals("", query(c, "SELECT Name FROM Account WHERE AccountNumber = 'UG-1'"));
    }
  }

  @Test
  void updategramsWriteAnEmptyColumnElementAsAnEmptyValue() throws Exception {
    try (Connection c = open(";Other=allowupdategrams=true"); Statement s = c.createStatement()) {
      assertEquals(1, s.executeUpdate("<sync><after><Account><Name>Empty</Name><Description></Description><AccountNumber>UG-2</AccountNumber></Account></after></sync>"));
      assertEquals("Empty", query(c, "SELECT Name FROM Account WHERE AccountNumber = 'UG-2'"));
    }
  }

  @Test
  void aRefusedCommitOfAPooledConnectionReachesTheCaller() throws Exception {
    try (Connection p = open(";TransactionAsBatch=true"); Connection c = new DynamicsCRMPooledConnection(p).getConnection();
        Statement s = c.createStatement()) {
      c.setAutoCommit(false);
      s.executeUpdate("INSERT INTO Account (Name, AccountNumber) VALUES ('Dup', 'AM-001')");
      assertThrows(SQLException.class, c::commit);
      c.setAutoCommit(false);
      s.executeUpdate("INSERT INTO Account (Name, AccountNumber) VALUES ('Dup', 'AM-001')");
      assertThrows(SQLException.class, () -> c.setAutoCommit(true));
    }
  }
}
