package cdata.jdbc.dynamicscrm;

import static org.junit.jupiter.api.Assertions.*;

import crmstub.CrmStub;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The sub-columns of lookups (_Id, _Name, _LogicalName) in a pushed select list, through DriverManager against the CRM stand-in. */
class LookupColumnsTest {
  static CrmStub stub;

  @BeforeAll
  static void start() throws Exception {
    stub = CrmStub.start(0);
    Class.forName("cdata.jdbc.dynamicscrm.DynamicsCRMDriver");
  }

  @AfterAll
  static void stop() {
    stub.stop();
  }

  @Test
  void eachLookupSubColumnReadsItsOwnValue() throws Exception {
    String[][] queries = {
      {"SELECT PrimaryContactId_Name FROM Account WHERE Name = 'Cedar Labs'", "Chen Li"},
      {"SELECT OwnerId_LogicalName, PrimaryContactId_Id, OwnerId_Name, PrimaryContactId_Name, OwnerId_Id, ParentAccountId_Name, Name"
          + " FROM Account WHERE Name = 'Cedar Labs'", "systemuser,3091c639-deb4-3933-9087-864ee3476112,Stub Admin,Chen Li,"
          + "ee337989-efd5-3ff8-bbd2-845aa269debb,null,Cedar Labs"},
      {"SELECT PrimaryContactId_Name AS pn, PrimaryContactId_LogicalName, PrimaryContactId_Id AS pid, Name, Name"
          + " FROM Account WHERE Name = 'Cedar Labs'", "Chen Li,contact,3091c639-deb4-3933-9087-864ee3476112,Cedar Labs,Cedar Labs"}};
    for (String method : new String[] {"FetchXML", "QueryExpression"}) {
      try (Connection c = DriverManager.getConnection("jdbc:cdata:dynamicscrm:URL=" + stub.url()
              + ";AuthScheme=OAuth;InitiateOAuth=OFF;OAuthAccessToken=" + stub.token() + ";QueryMethod=" + method);
          Statement s = c.createStatement()) {
        for (String[] q : queries) {
          try (ResultSet rs = s.executeQuery(q[0])) {
            assertTrue(rs.next());
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
              row.append(i > 1 ? "," : "").append(rs.getString(i));
            }
            assertEquals(q[1], row.toString(), method + ": " + q[0]);
          }
        }
      }
    }
  }
}
