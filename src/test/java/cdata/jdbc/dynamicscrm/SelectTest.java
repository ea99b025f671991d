package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.jupiter.api.Test;

/** SELECT through DriverManager against the CRM stand-in: typed values, paging, pushdown, QueryExpression, given FetchXML, views. */
class SelectTest extends StubConnections {
  static List<String> query(Connection c, String sql) throws SQLException {
    List<String> values = new ArrayList<>();
    try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder row = new StringBuilder(String.valueOf(rs.getObject(1)));
        for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
          row.append('|').append(rs.getObject(i));
        }
        values.add(row.toString());
      }
    }
    return values;
  }

  @Test
  void valuesHaveTheirColumnTypes() throws Exception {
    try (Connection c = open("")) {
      assertEquals(List.of("120", "75", "40"), query(c, "SELECT NumberOfEmployees FROM Account ORDER BY NumberOfEmployees DESC"));
      assertEquals(List.of("Alder Mills", "Cedar Labs"), query(c, "SELECT TOP 2 Name FROM Account ORDER BY Revenue DESC"));
      assertEquals(List.of("120|40"), query(c, "SELECT MAX(NumberOfEmployees), MIN(NumberOfEmployees) FROM Account"));
      assertEquals(List.of("Cedar Labs", "Birch Foods"), query(c, "SELECT Name FROM Account WHERE NumberOfEmployees BETWEEN 40 AND 80"));
      try (Statement s = c.createStatement(); ResultSet rs = s.executeQuery("SELECT Revenue FROM Account WHERE Name = 'Birch Foods'")) {
        assertTrue(rs.next());
        assertEquals(new BigDecimal("250000"), rs.getObject(1));
      }
    }
  }

  @Test
  void everyPageIsReadUpToMaxRows() throws Exception {
    try (Connection c = open(";Pagesize=1")) {
      assertEquals(List.of("Ana", "Ben", "Chen"), query(c, "SELECT FirstName FROM Contact ORDER BY FirstName"));
      assertEquals(List.of("3"), query(c, "SELECT COUNT(*) FROM Contact WHERE UPPER(FirstName) <> 'X'"));
    }
    try (Connection c = open(";MaxRows=2")) {
      assertEquals(2, query(c, "SELECT Name FROM Account").size());
      assertEquals(List.of("3"), query(c, "SELECT COUNT(*) FROM Account"));
      // the query's own smaller limit wins
      assertEquals(List.of("Alder Mills"), query(c, "SELECT Name FROM Account ORDER BY Name LIMIT 1"));
      assertEquals(List.of("Alder Mills"), query(c, "SELECT TOP 1 Name FROM Account ORDER BY Name"));
    }
    try (Connection c = open(""); Statement s = c.createStatement()) {
      s.setMaxRows(1);
      try (ResultSet rs = s.executeQuery("SELECT Name FROM Account")) {
        assertTrue(rs.next());
        assertFalse(rs.next());
      }
    }
  }

  @Test
  void orderTopAndAggregatesAreSentInTheFetchXml() throws Exception {
    Path log = Files.createTempFile("select", ".log");
    try (Connection c = open(";Logfile=" + log + ";Verbosity=3")) {
      assertEquals(List.of("Male|2", "Female|1"), query(c, "SELECT GenderCode, COUNT(*) AS N FROM Contact GROUP BY GenderCode ORDER BY N DESC"));
      assertEquals(List.of("235"), query(c, "SELECT SUM(NumberOfEmployees) FROM Account"));
      assertEquals(List.of("Alder Mills", "Cedar Labs"), query(c, "SELECT TOP 2 Name FROM Account ORDER BY Revenue DESC"));
      String sent = Files.readString(log).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
      for (String part : new String[] {"<order attribute=\"revenue\" descending=\"true\"/>", " count=\"2\" ",
          "groupby=\"true\"", "aggregate=\"count\"", "aggregate=\"sum\"", "<order alias=\"n\" descending=\"true\"/>"}) {
        assertTrue(sent.contains(part), part);
      }
      // what the service can't evaluate is left to the driver: HAVING, a function of a column, column against column
      assertEquals(List.of("Male|2"), query(c, "SELECT GenderCode, COUNT(*) AS N FROM Contact GROUP BY GenderCode HAVING COUNT(*) > 1"));
      assertEquals(List.of("Birch Foods"), query(c, "SELECT Name FROM Account WHERE UPPER(Name) = 'BIRCH FOODS'"));
      assertEquals(List.of(), query(c, "SELECT Name FROM Account WHERE Name = AccountNumber"));
      assertEquals(List.of("Alder Mills", "Cedar Labs"), query(c, "SELECT a.Name FROM Account a WHERE a.NumberOfEmployees > 50 ORDER BY a.Name"));
      assertEquals(6, query(c, "SELECT Name FROM Account UNION SELECT FirstName FROM Contact").size());
    } finally {
      Files.deleteIfExists(log);
    }
  }

  @Test
  void aNegatedNotLikeKeepsTheRowsThatAreLike() throws Exception {
    try (Connection c = open("")) {
      assertEquals(List.of("Cedar Labs"), query(c, "SELECT Name FROM Account WHERE NOT (Name NOT LIKE 'C%')"));
    }
  }

  @Test
  void queryExpressionGivesTheRowsOfFetchXml() throws Exception {
    String[] queries = {"SELECT Name FROM Account WHERE Revenue > 500000 OR Name LIKE 'B%' ORDER BY NumberOfEmployees",
        "SELECT Name FROM Account WHERE AccountNumber IN ('BF-002', 'CL-003') ORDER BY Name DESC",
        "SELECT GenderCode, COUNT(*) FROM Contact GROUP BY GenderCode ORDER BY GenderCode"};
    try (Connection fetch = open(""); Connection expression = open(";QueryMethod=QueryExpression")) {
      for (String q : queries) {
        assertEquals(query(fetch, q), query(expression, q), q);
      }
    }
  }

  @Test
  void givenFetchXmlIsRun() throws Exception {
    String fetch = "<fetch mapping=\"logical\"><entity name=\"account\"><attribute name=\"name\"/>"
        + "<filter><condition attribute=\"numberofemployees\" operator=\"gt\" value=\"50\"/></filter><order attribute=\"name\"/></entity></fetch>";
    // a page a row: the token of the next page is no column
    try (Connection c = open(";QueryPassthrough=true;Pagesize=1")) {
      assertEquals(List.of("Alder Mills", "Cedar Labs"), query(c, fetch).stream().map(r -> r.split("\\|")[1]).toList());
      assertEquals(2, query(c, fetch).get(0).split("\\|").length);
    }
    // the rows of the FetchXML, with the statement's select list, aggregates and order
    try (Connection c = open(";Pagesize=1")) {
      assertEquals(List.of("Cedar Labs", "Alder Mills"), query(c, "SELECT Name FROM Account WHERE FetchXML = '" + fetch + "' ORDER BY Name DESC"));
      assertEquals(List.of("2|195"), query(c, "SELECT COUNT(*), SUM(NumberOfEmployees) FROM Account WHERE FetchXML = '"
          + fetch.replace("<attribute name=\"name\"/>", "<attribute name=\"numberofemployees\"/>") + "'"));
    }
  }

  @Test
  void savedViewsAreListedAndRead() throws Exception {
    try (Connection c = open(";SavedQueryFilter=Large*")) {
      List<String> views = new ArrayList<>();
      try (ResultSet rs = c.getMetaData().getTables(null, null, null, new String[] {"VIEW"})) {
        while (rs.next()) {
          views.add(rs.getString("TABLE_NAME"));
        }
      }
      assertEquals(List.of("Large Accounts"), views);
      assertEquals(List.of("Alder Mills|120", "Cedar Labs|75"), query(c, "SELECT name, numberofemployees FROM [Large Accounts]"));
      assertEquals(List.of("Alder Mills"), query(c, "SELECT name FROM [Large Accounts] WHERE numberofemployees > 100"));
    }
  }

  /** A multi-select option set reads as labels, or as its codes; the engine limits, orders and counts the rows of OptionSetInfo. */
  @Test
  void optionSetsReadAsLabelsOrCodesAndOptionSetInfoRowsAreLimitedOrderedAndCounted() throws Exception {
    String industries = " FROM OptionSetInfo WHERE TableName = 'Account' AND ColumnName = 'IndustryCode'";
    try (Connection c = open(""); Connection codes = open(";UseNameForPicklistValue=false")) {
      assertEquals(List.of("Sports; Travel"), query(c, "SELECT Hobbies FROM Contact WHERE FullName = 'Ana Lopez'"));
      assertEquals(List.of("2;3"), query(codes, "SELECT Hobbies FROM Contact WHERE FullName = 'Ana Lopez'"));
      assertEquals(List.of("Accounting"), query(c, "SELECT OptionSetString" + industries + " LIMIT 1"));
      assertEquals(List.of("Retail", "Manufacturing", "Consulting", "Accounting"), query(c, "SELECT OptionSetString" + industries + " ORDER BY OptionSetString DESC"));
      assertEquals(List.of("4"), query(c, "SELECT COUNT(*)" + industries));
    }
  }

  /** getMoreResults reports the error of a later statement of several rather than ending the results. */
  @Test
  void anErrorOfALaterStatementIsReportedByGetMoreResults() throws Exception {
    try (Connection c = open(""); Statement s = c.createStatement()) {
      assertTrue(s.execute("SELECT Name FROM Account; SELECT Name FROM NoSuchTable"));
      SQLException e = assertThrows(SQLException.class, s::getMoreResults);
      assertTrue(String.valueOf(e.getMessage()).contains("NoSuchTable"), e.getMessage());
    }
  }

  /** A time bound with a calendar keeps its value. */
  @Test
  void aTimeBoundWithACalendarKeepsItsValue() throws Exception {
    try (Connection c = open(""); PreparedStatement p = c.prepareStatement("SELECT CAST(? AS VARCHAR)")) {
      p.setTime(1, Time.valueOf("10:30:00"), Calendar.getInstance());
      try (ResultSet rs = p.executeQuery()) {
        assertTrue(rs.next());
        assertTrue(rs.getString(1).endsWith(" 10:30:00"), rs.getString(1));
      }
    }
  }

  /** Each sub-column of a lookup (_Id, _Name, _LogicalName) in a pushed select list reads its own value, in either query method. */
  @Test
  void eachLookupSubColumnReadsItsOwnValue() throws Exception {
    String contact = "3091c639-deb4-3933-9087-864ee3476112", admin = "ee337989-efd5-3ff8-bbd2-845aa269debb";
    for (String method : new String[] {"FetchXML", "QueryExpression"}) {
      try (Connection c = open(";QueryMethod=" + method)) {
        assertEquals(List.of("Chen Li"), query(c, "SELECT PrimaryContactId_Name FROM Account WHERE Name = 'Cedar Labs'"), method);
        assertEquals(List.of("systemuser|" + contact + "|Stub Admin|Chen Li|" + admin + "|null|Cedar Labs"),
            query(c, "SELECT OwnerId_LogicalName, PrimaryContactId_Id, OwnerId_Name, PrimaryContactId_Name, OwnerId_Id,"
                + " ParentAccountId_Name, Name FROM Account WHERE Name = 'Cedar Labs'"), method);
        assertEquals(List.of("Chen Li|contact|" + contact + "|Cedar Labs|Cedar Labs"),
            query(c, "SELECT PrimaryContactId_Name AS pn, PrimaryContactId_LogicalName, PrimaryContactId_Id AS pid, Name, Name"
                + " FROM Account WHERE Name = 'Cedar Labs'"), method);
      }
    }
  }
}
