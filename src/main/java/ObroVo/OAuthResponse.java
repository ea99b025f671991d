package ObroVo;

import java.util.LinkedHashMap;

/*
 * Collects the output of an OAuth procedure (OAuthAccessToken, OAuthRefreshToken, ExpiresIn, URL)
 * from the rows that it returns.
 */
public class OAuthResponse implements ResponseCollector {
  public final Values values = new Values();

  /** The collected values by name, in the order they came. */
  public static class Values {
    private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

    public String get(String name) {
      return map.get(name);
    }

    public void put(String name, String value) {
      map.put(name, value);
    }

    public String[] keys() {
      return map.keySet().toArray(new String[0]);
    }
  }

  @Override
  public void collect(ConnectionProperties2 row) throws ConnectorException2 {
    for (String name : row.getNames()) {
      values.put(name, row.getProperty(name));
    }
  }
}
