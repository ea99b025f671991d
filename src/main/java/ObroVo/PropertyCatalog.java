package ObroVo;

/**
 * The connection properties that the driver describes to tools, from the catalog of
 * ConnectionProperties. aliases holds the driver's own name first and then the other names that
 * a URL may put before its prefix ("alias:jdbc:dynamicscrm:..."); this build has no other names.
 */
public class PropertyCatalog
{
  public static final String[] aliases = { "dynamicscrm" };

  /**
   * The catalog rows for a type of connection (an alias, or a host such as "sync"); every type
   * reads the one catalog of this driver.
   */
  public static PropertyIterator getProperties(String type)
  {
    return new PropertyIterator(ConnectionProperties.INSTANCE.getProperties());
  }
}
