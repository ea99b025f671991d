package cdata.jdbc.dynamicscrm;

import crmstub.CrmStub;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** The CRM stand-in (stubs/crm) that a test class starts, and connections to it through DriverManager with its token. */
abstract class StubConnections {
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

  /** A connection to the stand-in with its token; settings, each after a ';', add to the URL. */
  static Connection open(String settings) throws SQLException {
    return DriverManager.getConnection("jdbc:cdata:dynamicscrm:URL=" + stub.url()
        + ";AuthScheme=OAuth;InitiateOAuth=OFF;OAuthAccessToken=" + stub.token() + settings);
  }
}
