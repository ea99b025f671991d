package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * What the driver tells about itself: its name, version and data source, the machine's node id,
 * where it was loaded from, the Java it runs on, the licence state, and which connection
 * properties and URL parameters hold secrets that logs must not show. getValue answers by name
 * (the names of sys_information and of DynamicsCRMDriver.getInformation); an unknown name gives
 * null.
 */
public class ProductInfo
{
  public static final String productName = "CRM JDBC driver";
  public static final String companyName = "CRM JDBC driver maintainers";
  public static final String copyright = "Copyright (c) 2026 CRM JDBC driver maintainers";
  public static final String websiteHost = "localhost";
  public static final String urlPrefix = "jdbc:dynamicscrm:";
  /** The connection dialog shows all properties on one page, not a basic page first. */
  public static final boolean advancedOnly = false;

  private static final String VERSION = "23.0";
  private static final String DATASOURCE = "DynamicsCRM";
  private static final int PRODUCT_ID = 74;

  /** Query parameters of HTTP requests that carry secrets: tokens, codes and client secrets. */
  private static final String[] SENSITIVE_URL_PARAMS = { "access_token", "refresh_token", "id_token", "code", "client_secret", "client_assertion", "assertion" };
  /** Query parameters of HTTP requests that carry the user's credentials. */
  private static final String[] CREDENTIAL_URL_PARAMS = { "username", "password" };

  private static String[] logOptions;

  public static String getValue(String name)
  {
    if ("Product".equalsIgnoreCase(name))
      return productName;
    if ("Version".equalsIgnoreCase(name))
      return VERSION;
    if ("Datasource".equalsIgnoreCase(name))
      return DATASOURCE;
    if ("NodeId".equalsIgnoreCase(name))
      return LicenseManager.getNodeId();
    if ("Location".equalsIgnoreCase(name))
      return getLocation();
    if ("DefaultLocation".equalsIgnoreCase(name))
      return getCatalogDefault("Location");
    if ("Environment".equalsIgnoreCase(name))
      return "Java " + System.getProperty("java.version");
    if ("RealDB".equalsIgnoreCase(name))
      return "false";
    if ("License".equalsIgnoreCase(name))
    {
      String license = LicenseManager.getLicenseString(PRODUCT_ID, ProductInfo.class, new int[1]);
      return license != null ? license : StringUtils.defaultIfNull(LicenseManager.getRegistryValue(), "");
    }
    if ("HelpURL".equalsIgnoreCase(name) || "SKU".equalsIgnoreCase(name) || "EnterpriseHubVersion".equalsIgnoreCase(name)
        || "AppCfg".equalsIgnoreCase(name) || "MarketingCategory".equalsIgnoreCase(name)
        || "DataSyncVersion".equalsIgnoreCase(name) || "DataSyncCategory".equalsIgnoreCase(name))
      return "";
    return null;
  }

  /**
   * The connection properties whose values the log masks: those that the property catalog marks
   * as a password or as sensitive, in lower case as connect keeps them.
   */
  public static synchronized String[] getLogOptions()
  {
    if (logOptions == null)
    {
      String[] catalog = ConnectionProperties.INSTANCE.getProperties();
      List<String> names = new ArrayList<String>();
      for (int i = 0; i + 19 <= catalog.length; i += 19)
      {
        if (!StringUtils.isNullOrEmpty(catalog[i + 9]))
          names.add(catalog[i].toLowerCase());
      }
      logOptions = names.toArray(new String[names.size()]);
    }
    return logOptions;
  }

  public static String[] getSensitiveUrlParams()
  {
    return SENSITIVE_URL_PARAMS.clone();
  }

  public static String[] getCredentialUrlParams()
  {
    return CREDENTIAL_URL_PARAMS.clone();
  }

  private static String getLocation()
  {
    try
    {
      return new java.io.File(ProductInfo.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }
    catch (Exception e)
    {
      return "";
    }
  }

  private static String getCatalogDefault(String property)
  {
    String[] catalog = ConnectionProperties.INSTANCE.getProperties();
    for (int i = 0; i + 19 <= catalog.length; i += 19)
    {
      if (catalog[i].equalsIgnoreCase(property))
        return catalog[i + 3];
    }
    return null;
  }
}
