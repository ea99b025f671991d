package ObroVo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import licstub.LicenceStub;
import org.junit.jupiter.api.Test;

/** The licence installer asks the licence server (the refusing stand-in, reached as the HTTP proxy) and reports the refusal. */
class LicenseActivatorTest {
  LicenceStub stub;

  String activate(String answers) throws Exception {
    stub = LicenceStub.start(0);
    PrintStream console = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(stub.port()));
    try {
      System.setOut(new PrintStream(printed, true, "UTF-8"));
      LicenseActivator activator = new LicenseActivator();
      activator.setInput(new StringReader(answers));
      activator.locateJarLicensePath();
    } finally {
      System.setOut(console);
      System.clearProperty("http.proxyHost");
      System.clearProperty("http.proxyPort");
      stub.stop();
    }
    return printed.toString("UTF-8");
  }

  @Test
  void trialRequestIsRefusedByTheLicenceServer() throws Exception {
    String text = activate("Ann\nann@example.com\nTRIAL\n\n");
    assertTrue(text.contains("Error downloading license: This licence server issues no licences."), text);
    assertFalse(text.contains("License installation succeeded."), text);
    String query = stub.requests.get(0);
    assertTrue(query.contains("name=Ann") && query.contains("email=ann%40example.com") && query.contains("a=itrial"), query);
  }

  @Test
  void productKeyThatFailsTheCheckNeverReachesTheServer() throws Exception {
    String text = activate("Ann\nann@example.com\nABCD-EFGH-IJKL-MNOP\n\n");
    assertTrue(text.contains("Error validating user input"), text);
    assertTrue(stub.requests.isEmpty());
  }
}
