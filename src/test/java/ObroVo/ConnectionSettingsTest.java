package ObroVo;

import static org.junit.jupiter.api.Assertions.*;

import cdata.jdbc.dynamicscrm.DynamicsCRMDriver;
import java.sql.DriverPropertyInfo;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/** The connection string: its Name=Value rules, the short server:port/database form, and the properties the driver describes. */
class ConnectionSettingsTest {

  static DriverPropertyInfo find(DriverPropertyInfo[] infos, String name) {
    for (DriverPropertyInfo info : infos) {
      if (info.name.equals(name))
        return info;
    }
    return fail("no property " + name);
  }

  @Test
  void driverDescribesItsPropertiesWithValuesFromTheUrlThenThePropertiesThenTheDefaults() throws Exception {
    Properties props = new Properties();
    props.setProperty("crmversion", "CRMOnline");
    props.setProperty("url", "http://ignored/");
    DriverPropertyInfo[] infos = new DynamicsCRMDriver().getPropertyInfo(
      "jdbc:cdata:dynamicscrm:url='http://crm:5555/sales';authscheme=OAuth", props);

    DriverPropertyInfo auth = find(infos, "AuthScheme");
    assertEquals("OAuth", auth.value);
    assertEquals(7, auth.choices.length);
    assertTrue(Arrays.asList(auth.choices).contains("AzureServicePrincipalCert"));
    DriverPropertyInfo url = find(infos, "URL");
    assertEquals("http://crm:5555/sales", url.value);
    assertTrue(url.required);
    DriverPropertyInfo version = find(infos, "CRMVersion");
    assertEquals("CRMOnline", version.value);
    assertArrayEquals(new String[] {"CRM2011+", "CRMOnline"}, version.choices);
    DriverPropertyInfo ifd = find(infos, "InternetFacingDeployment");
    assertEquals("false", ifd.value);
    assertNull(ifd.choices);
    assertEquals("NTLM", find(new DynamicsCRMDriver().getPropertyInfo("jdbc:dynamicscrm:", null), "AuthScheme").value);
  }

  @Test
  void settingsAreSplitAtSemicolonsOutsideQuotes() throws Exception {
    Hashtable settings = ConnectionHelper.parseSettings(
      " User = ann ; Password='a;b=c''d' ;Other=\"x \"\"y\"\"\";User=bob;;Verbose");
    assertEquals("ann", settings.get("User"));
    assertEquals("a;b=c'd", settings.get("Password"));
    assertEquals("x \"y\"", settings.get("Other"));
    assertEquals("", settings.get("Verbose"));
    assertEquals(4, settings.size());

    assertThrows(ConnectorException2.class, () -> ConnectionHelper.parseSettings("User=ann;Password='abc;x=y"));
  }

  @Test
  void shortFormIsTurnedIntoServerPortAndDatabaseSettings() throws Exception {
    assertEquals("server=crm.example.com;port=8080;database=sales;User=ann",
      SqlExceptions.resolveJdbcUrl("jdbc:cdata:dynamicscrm:crm.example.com:8080/sales;User=ann"));
    assertEquals("server=db;port=1;database=x;",
      SqlExceptions.resolveJdbcUrl("jdbc:dynamicscrm:db:1/x"));
    assertEquals("URL=http://crm:80/org;User=ann",
      SqlExceptions.resolveJdbcUrl("jdbc:dynamicscrm:URL=http://crm:80/org;User=ann"));
    assertEquals("Offline;User=ann", SqlExceptions.resolveJdbcUrl("jdbc:dynamicscrm:Offline;User=ann"));
  }
}
