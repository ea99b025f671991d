/*
 * Acts as the campaign add-item action, except that its SOAP client is built through
 * SoapConnection.createLegacy from the current settings, factory and connection.
 */
package ObroVo;

public class FetchExecutor extends AddItemCampaignAction
 implements Executable, EntityConsumer
{
  @Override
  protected SoapConnection createClient()
    throws ConnectorException2
  {
    return SoapConnection.createLegacy(this.settings, createFactory(), this.connection);
  }
}
