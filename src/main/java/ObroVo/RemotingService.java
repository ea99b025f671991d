package ObroVo;

/**
 * The base of a remoting daemon: it checks its licence, and only when the check finds one it
 * gives the remoting server the driver that opens the databases and starts it; stop() stops the
 * server. Without a licence the service shows the notice of the lookup and does not start.
 */
public abstract class RemotingService
{
  protected final String productName = ProductInfo.productName;
  /** The licence the service was given (e.g. read from its settings), or null to look one up. */
  protected Object licenseData;
  protected boolean licensed = false;
  private RemotingServerBase server;

  public abstract void checkLicense() throws Exception;

  protected abstract String getServiceName();

  public abstract String getDescription();

  protected abstract RemotingDriver createDriver();

  public void setLicenseData(Object value)
  {
    this.licenseData = value;
  }

  /** Shows a notice of the service to its user (on the standard error stream of the daemon). */
  protected void showNotice(String message, String title)
  {
    System.err.println(title + ": " + message);
  }

  public synchronized void start(RemotingServerBase server) throws Exception
  {
    licensed = false;
    checkLicense();
    if (!licensed)
    {
      throw new ConnectorException2("LicenseException", Messages.format("{0} is not licensed and was not started.", getServiceName()));
    }
    server.getConfig().setDriver(createDriver());
    server.start();
    this.server = server;
  }

  public synchronized void stop() throws Exception
  {
    if (server != null)
    {
      server.stop();
      server = null;
    }
  }
}
