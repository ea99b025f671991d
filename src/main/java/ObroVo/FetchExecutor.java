package ObroVo;

public class FetchExecutor extends AddItemCampaignAction
 implements Executable, EntityConsumer
{
  @Override
  protected ResponseFactory createClient()
    throws ConnectorException2
  {
    return ResponseFactory.createLegacy(this.connectionSettings, createFactory(), this.requestSettings);
  }
}
