package ObroVo;

/**
 * A catalogue of connection properties: one flat String array that describes each property in
 * 19 consecutive entries (name, display name, type, default, allowed values, description, ...).
 */
interface ConnectionPropertyProvider {
  String[] getProperties();
}
