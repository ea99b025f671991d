package ObroVo;

public class CdcQueryRequest extends ListMemberRequest implements Executable, EntityConsumer {
  @Override
  protected SoapConnection createSender() throws ConnectorException2 {
    return SoapConnection.createLegacy(settings, XmlParserBase.createCdcQueryContext(this), connection);
  }
}
