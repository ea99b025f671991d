package ObroVo;

import java.util.HashMap;

/*
 * Collects the session token that a sign-in returns: security data, proof token, assertion id,
 * expiry time and ticket, by name (names compared without case).
 */
public class SessionTokenResponse implements ResponseCollector {
  public final Values values = new Values();

  public static class Values {
    private final HashMap<String, String> map = new HashMap<String, String>();

    public String get(String name) {
      return name == null ? null : map.get(name.toLowerCase());
    }

    public void put(String name, String value) {
      map.put(name.toLowerCase(), value);
    }
  }

  @Override
  public void collect(ConnectionProperties2 row) throws ConnectorException2 {
    for (String name : row.getNames()) {
      values.put(name, row.getProperty(name));
    }
  }
}
