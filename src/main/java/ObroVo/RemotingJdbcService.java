package ObroVo;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Properties;

public class RemotingJdbcService extends RemotingService
{

  /**
   * Starts the daemon with the settings of a file of name=value lines (the one argument) or of
   * name=value arguments; without a licence it says so and does not start. It runs until it is
   * ended.
   */
  public static void main(String[] args) throws Exception {
    Properties settings = new Properties();
    if (args.length == 1 && new File(args[0]).isFile()) {
      try (Reader in = new FileReader(args[0])) {
        settings.load(in);
      }
    }
    else {
      for (String arg : args) {
        settings.setProperty(arg.substring(0, Math.max(0, arg.indexOf('='))), arg.substring(arg.indexOf('=') + 1));
      }
    }
    try {
      new RemotingJdbcService().start(createServer(settings));
    }
    catch (Exception ex) {
      System.err.println(StringUtils.getMessage(ex));
      System.exit(1);
    }
    Thread.currentThread().join();
  }

  /**
   * The MySQL remoting server of the settings, not started: User and Password name the user who
   * signs in (with every privilege), Database the name the CRM is served under (CRM by default)
   * and ConnectionString the driver's connection settings of it; every other setting is an option
   * of the server (ListeningPort, MaxConnections, allowed_ipaddresses, ...).
   */
  public static MySqlRemotingServer createServer(Properties settings) throws Exception {
    MySqlRemotingServer server = new MySqlRemotingServer();
    String database = settings.getProperty("Database", "CRM");
    for (String name : settings.stringPropertyNames()) {
      String value = settings.getProperty(name);
      if (!name.equals("User") && !name.equals("Password") && !name.equals("ConnectionString")) {
        server.setOption(name, value.matches("-?\\d+") ? (Object) Integer.valueOf(value)
            : value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false") ? (Object) Boolean.valueOf(value) : value);
      }
    }
    server.setOption("Database", database);
    if (settings.getProperty("User", "").isEmpty()) {
      throw new IllegalArgumentException("The User setting is required.");
    }
    server.privileges.addUser(settings.getProperty("User", ""), "%", settings.getProperty("Password", ""), Privilege.values());
    server.catalog.add(new SchemaProvider(database, "ProviderBase", settings.getProperty("ConnectionString", "")));
    server.registerProviders();
    return server;
  }

  @Override
  public void checkLicense() throws Exception {
    Class<?> cls = getClass();
    final int[] array = new int[1];
    LicenseManager.loadLicense(74, cls, licenseData, array);
    final String registryValue = LicenseManager.getRegistryValue();
    final String s = LicenseText.format(registryValue);
    if (array[0] > 0) {
      licensed = true;
    }
    else if (registryValue != null && registryValue.length() > 0) {
      this.showNotice(s, "CData JDBC Driver For Microsoft Dynamics CRM 2023");
    }
  }

  @Override
  protected String getServiceName() {
    return productName + " Remoting JDBC";
  }

  @Override
  public String getDescription() {
    return "CData JDBC remoting daemon";
  }

  @Override
  protected RemotingDriver createDriver() {
    return new ProtocolDriver();
  }
}
