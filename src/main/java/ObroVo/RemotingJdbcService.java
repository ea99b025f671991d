package ObroVo;

public class RemotingJdbcService extends RemotingService
{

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
