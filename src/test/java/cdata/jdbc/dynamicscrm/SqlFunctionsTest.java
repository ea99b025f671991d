package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** SQL functions, window functions, date literals, DUAL, SCOPE_IDENTITY and CallerId, through DriverManager. */
class SqlFunctionsTest extends StubConnections {
  /** The rows of a query, each row its values joined by '|'. */
  static List<String> rows(Statement s, String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    try (ResultSet rs = s.executeQuery(sql)) {
      int n = rs.getMetaData().getColumnCount();
      while (rs.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= n; i++) {
          row.append(i > 1 ? "|" : "").append(rs.getString(i));
        }
        rows.add(row.toString());
      }
    }
    return rows;
  }

  @Test
  void windowFunctionsAreComputedOverPartitionsInOrder() throws Exception {
    try (Connection c = open(""); Statement s = c.createStatement()) {
      assertEquals(List.of("Alder Mills|1.0|1|null|Birch Foods|120|3", "Birch Foods|3.0|1|Alder Mills|Cedar Labs|160|3",
          "Cedar Labs|2.0|2|Birch Foods|null|235|3"),
          rows(s, "SELECT Name, RANK() OVER (ORDER BY Revenue + 0 DESC), NTILE(2) OVER (ORDER BY Name),"
              + " LAG(Name) OVER (ORDER BY Name), LEAD(Name) OVER (ORDER BY Name),"
              + " SUM(NumberOfEmployees + 0) OVER (ORDER BY Name), COUNT(*) OVER () FROM Account ORDER BY Name"));
      assertEquals(List.of("Ana|1.0|1", "Ben|1.0|2", "Chen|2.0|2"), rows(s, "SELECT FirstName,"
          + " RANK() OVER (PARTITION BY GenderCode ORDER BY FirstName), COUNT(*) OVER (PARTITION BY GenderCode) FROM Contact ORDER BY FirstName"));
      assertEquals(List.of("Male|2|1.0", "Female|1|2.0"), rows(s, "SELECT GenderCode, COUNT(*) AS N,"
          + " RANK() OVER (ORDER BY COUNT(*) DESC) FROM Contact GROUP BY GenderCode ORDER BY N DESC"));
      assertEquals(List.of("Birch Foods|2|null|120", "Cedar Labs|1|null|null", "Alder Mills|3|40|null"), rows(s, "SELECT Name,"
          + " ROW_NUMBER() OVER (ORDER BY Name DESC), LAG(NumberOfEmployees, 2) OVER (ORDER BY NumberOfEmployees),"
          + " LEAD(NumberOfEmployees, 2) OVER (ORDER BY NumberOfEmployees) FROM Account ORDER BY NumberOfEmployees"));
      // a NULL value is a row like the others for LAG and LEAD; CUME_DIST counts the rows that tie with the row
      String blank = "CASE WHEN NumberOfEmployees = 75 THEN NULL ELSE NumberOfEmployees END) OVER (ORDER BY NumberOfEmployees)";
      assertEquals(List.of("null|null|0.3333333333333333|1.0", "40|120|0.6666666666666666|1.0", "null|null|1.0|1.0"),
          rows(s, "SELECT LAG(" + blank + ", LEAD(" + blank + ", CUME_DIST() OVER (ORDER BY NumberOfEmployees),"
              + " CUME_DIST() OVER (ORDER BY StateCode) FROM Account ORDER BY NumberOfEmployees"));
      SQLException e = assertThrows(SQLException.class, () -> rows(s, "SELECT RANK() OVER () FROM Account"));
      assertTrue(e.getMessage().contains("ORDER BY is mandated"), e.getMessage());
    }
  }

  @Test
  void translatedFunctionsAndStandardFormsAreEvaluated() throws Exception {
    try (Connection c = open(""); Statement s = c.createStatement()) {
      String today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString();
      List<String> row = rows(s, "SELECT ISNULL(Description, 'y'), ISNULL(Name), NULLIF(Name, 'Birch Foods'), TRUNCATE(12.345, 1),"
          + " UTC_DATE(), NOW() FROM Account WHERE AccountNumber = 'BF-002'");
      assertTrue(row.get(0).startsWith("y|0|null|12.3|" + today + "|"), row.toString());
      assertEquals(List.of("2.3"), rows(s, "SELECT TRUNC(CAST(2.3 AS DOUBLE), 1) FROM Account WHERE AccountNumber = 'BF-002'"));
      // UTC_TIME reads a 24-hour clock
      java.util.function.Supplier<String> hour = () -> java.time.LocalTime.now(java.time.ZoneOffset.UTC).toString().substring(0, 3);
      String before = hour.get(), time = rows(s, "SELECT UTC_TIME() FROM Account WHERE AccountNumber = 'BF-002'").get(0);
      assertTrue(time.startsWith(before) || time.startsWith(hour.get()), time);
      assertEquals(List.of("32.744804507314164|1072.2222222222222"),
          rows(s, "SELECT STDDEV(NumberOfEmployees), VARIANCE(NumberOfEmployees) FROM Account"));
      assertEquals(List.of("a|y|z |7|2026"), rows(s, "SELECT TRIM(BOTH 'x' FROM 'xxaxx'), TRIM('  y  '), TRIM(LEADING FROM '  z '),"
          + " POSITION('F' IN Name), EXTRACT(YEAR FROM DATE '2026-05-01') FROM Account WHERE AccountNumber = 'BF-002'"));
      SQLException e = assertThrows(SQLException.class, () -> rows(s, "SELECT NOSUCHFN(1) FROM Account"));
      assertTrue(e.getMessage().contains("NOSUCHFN"), e.getMessage());
    }
  }

  @Test
  void ncharOfNullIsNullAndHexGivesTwoDigitsForEachCharacter() throws Exception {
    try (Connection c = open(""); Statement s = c.createStatement()) {
      assertEquals(List.of("null|A|610962"), rows(s, "SELECT NCHAR(NULL), NCHAR(65), HEX('a\tb') FROM Account WHERE AccountNumber = 'BF-002'"));
    }
  }

  @Test
  void stringFunctionsTakeAnEmptySearchANullReplacementAndACarry() throws Exception {
    try (Connection c = open(""); Statement s = c.createStatement()) {
      assertEquals(List.of("Birch Foods|Birch Fuuds"),
          rows(s, "SELECT REPLACE(Name, '', 'x'), REPLACE(Name, 'o', 'u') FROM Account WHERE AccountNumber = 'BF-002'"));
      assertEquals(List.of("2.00|10.0"), rows(s, "SELECT STR(1.999, 10, 2), STR(9.96, 4, 1) FROM Account WHERE AccountNumber = 'BF-002'"));
      assertEquals(List.of("aef"), rows(s, "SELECT STUFF('abcdef', 2, 3, NULL) FROM Account WHERE AccountNumber = 'BF-002'"));
    }
  }

  @Test
  void functionListsOfTheMetadataNameTheFunctionsThatRun() throws Exception {
    String[] calls = {"LOG(NumberOfEmployees)", "LOG10(NumberOfEmployees)", "MOD(NumberOfEmployees, 7)", "PI()", "RADIANS(NumberOfEmployees)",
        "RAND()", "SIGN(NumberOfEmployees)", "SQRT(NumberOfEmployees)", "SQUARE(NumberOfEmployees)", "TAN(NumberOfEmployees)", "TRUNC(Revenue, 0)",
        "TRUNCATE(Revenue, 0)", "ASCII(Name)", "CHAR_LENGTH(Name)", "FORMAT(CreatedOn, 'yyyy')", "HEX(Name)", "INDEXOF(Name, 'e')",
        "JSON_COUNT('[1,2]', '$')", "JSON_EXTRACT('{\"a\":1}', '$.a')", "JSON_SUM('[1,2]', '$')", "LOCATE('e', Name)", "LOWER(Name)",
        "LTRIM(Name)", "MASK(Name, '*')", "NCHAR(65)", "OCTET_LENGTH(Name)", "PATINDEX('%e%', Name)", "POSITION('e', Name)", "QUOTENAME(Name)",
        "REPLACE(Name, 'e', 'o')", "REPLICATE(Name, 2)", "REVERSE(Name)", "RIGHT(Name, 3)", "RTRIM(Name)", "SPLIT(Name, ' ', 1)",
        "STARTSWITH(Name, 'A')", "STR(NumberOfEmployees)", "STUFF(Name, 1, 2, 'X')", "SUBSTRING(Name, 1, 3)", "TRIM(Name)", "UNICODE(Name)",
        "UPPER(Name)", "EXPR('1+2')", "GREATEST(NumberOfEmployees, 50)", "ISNULL(Name, 'x')", "NULLIF(NumberOfEmployees, 40)", "CURRENT_DATE()",
        "CURRENT_TIMESTAMP()", "DATE_TRUNC2('month', CreatedOn)", "DAYNAME(CreatedOn)", "EXTRACT('month', CreatedOn)", "FDMONTH(CreatedOn)",
        "FDWEEK(CreatedOn)", "LAST_WEEK()", "LDMONTH(CreatedOn)", "LDWEEK(CreatedOn)", "MONTH(CreatedOn)", "MONTHNAME(CreatedOn)", "NOW()",
        "SECOND(CreatedOn)", "STRTODATE('2024-01-02', 'yyyy-MM-dd')", "SYSDATETIME()", "SYSUTCDATETIME()", "TIMEFROMPARTS(10, 20, 30, 0, 0)",
        "TO_DAYS(CreatedOn)", "UTC_DATE()", "UTC_TIME()", "UTC_TIMESTAMP()", "WEEK(CreatedOn)", "YEAR(CreatedOn)"};
    try (Connection c = open(""); Statement s = c.createStatement()) {
      java.sql.DatabaseMetaData md = c.getMetaData();
      List<String> listed = new ArrayList<>();
      for (String list : new String[] {md.getNumericFunctions(), md.getStringFunctions(), md.getSystemFunctions(), md.getTimeDateFunctions()}) {
        listed.addAll(List.of(list.split(",")));
      }
      assertEquals(java.util.Arrays.stream(calls).map(call -> call.substring(0, call.indexOf('('))).toList(), listed);
      assertEquals(3, rows(s, "SELECT " + String.join(", ", calls) + " FROM Account").size());
    }
  }

  @Test
  void randWithoutSeedGivesEachRowItsOwnValue() throws Exception {
    try (Connection c = open(""); Statement s = c.createStatement()) {
      List<String> values = rows(s, "SELECT RAND() FROM Account");
      assertEquals(3, new java.util.HashSet<>(values).size(), values.toString());
    }
  }

  @Test
  void dateLiteralsFilterByTheirRange() throws Exception {
    try (Connection c = open(""); Statement s = c.createStatement()) {
      assertEquals(3, rows(s, "SELECT Name FROM Account WHERE CreatedOn = L_TODAY()").size());
      assertEquals(0, rows(s, "SELECT Name FROM Account WHERE CreatedOn = L_YESTERDAY()").size());
      SQLException e = assertThrows(SQLException.class, () -> rows(s, "SELECT Name FROM Account WHERE CreatedOn = L_LAST_N_DAYS(0)"));
      assertTrue(e.getMessage().contains("L_LAST_N_DAYS"), e.getMessage());
    }
  }

  @Test
  void dualAnswersExpressionsWhenIncluded() throws Exception {
    try (Connection c = open(";Other=IncludeDualTable=true"); Statement s = c.createStatement()) {
      assertEquals(List.of("1|3|A"), rows(s, "SELECT 1, 1 + 2 AS X, UPPER('a') FROM DUAL"));
    }
    try (Connection c = open(""); Statement s = c.createStatement()) {
      assertThrows(SQLException.class, () -> rows(s, "SELECT 1 FROM DUAL"));
    }
  }

  @Test
  void jsonExtractFollowsEachBracketOfAPathAndReadsItsOwnDocumentAfterOneThatDoesNotParse() throws Exception {
    try (Connection c = open(""); Statement s = c.createStatement()) {
      assertThrows(SQLException.class, () -> rows(s, "SELECT JSON_EXTRACT('[', '$.a') FROM Account WHERE AccountNumber = 'BF-002'"));
      assertEquals(List.of("5"), rows(s, "SELECT JSON_EXTRACT('{\"a\": 5}', '$.a') FROM Account WHERE AccountNumber = 'BF-002'"));
      assertEquals(List.of("9"), rows(s, "SELECT JSON_EXTRACT('{\"i\": [{\"q\": [7]}, {\"q\": [9]}]}', '$.i[1].q[0]') FROM Account"
          + " WHERE AccountNumber = 'BF-002'"));
    }
  }

  @Test
  void insertKeepsItsIdAndCallerIdNamesTheOwner() throws Exception {
    String appUser;
    try (Connection c = open(""); Statement s = c.createStatement()) {
      appUser = rows(s, "SELECT Id FROM SystemUser WHERE FullName = 'Stub Application'").get(0);
    }
    try (Connection c = open(";CallerId=" + appUser); Statement s = c.createStatement()) {
      assertEquals(List.of(), rows(s, "SELECT SCOPE_IDENTITY()"));
      assertEquals(1, s.executeUpdate("INSERT INTO Campaign (Name) VALUES ('Summer')", Statement.RETURN_GENERATED_KEYS));
      String id;
      try (ResultSet keys = s.getGeneratedKeys()) {
        assertTrue(keys.next());
        id = keys.getString("Id");
      }
      assertEquals(List.of(id), rows(s, "SELECT SCOPE_IDENTITY()"));
      try (PreparedStatement p = c.prepareStatement("SELECT OwnerId_Name FROM Campaign WHERE Id = ?")) {
        p.setString(1, id);
        try (ResultSet rs = p.executeQuery()) {
          assertTrue(rs.next());
          assertEquals("Stub Application", rs.getString(1));
        }
      }
    }
  }
}
