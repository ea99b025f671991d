package ObroVo;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * Reads the text of chosen elements from an XML document: the paths are added first, then the
 * document is parsed and the text found at each path is kept ("" for a path it does not have).
 */
class XmlValueExtractor {
  private final Map<String, String> values = new LinkedHashMap<String, String>();

  public void addPath(String path) {
    values.put(path, "");
  }

  public void parse(String xml) throws ConnectorException2 {
    XmlPathReader reader = new XmlPathReader();
    reader.parse(xml);
    for (Map.Entry<String, String> e : values.entrySet()) {
      if (reader.hasPath(e.getKey())) {
        reader.selectPath(e.getKey());
        e.setValue(reader.getText().trim());
      } else {
        e.setValue("");
      }
    }
  }

  public String getValue(String path) {
    String v = values.get(path);
    return v == null ? "" : v;
  }
}
