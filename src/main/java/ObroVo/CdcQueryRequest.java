/*
 * Inherits the parent request and overrides only the sender, a legacy SOAP connection whose
 * results parser is handed this object.
 */
package ObroVo;

public class CdcQueryRequest extends RemoveMemberListRequest implements Executable, EntityConsumer {
  @Override
  protected SoapConnection createSender() throws ConnectorException2 {
    return SoapConnection.createLegacy(settings, XmlParserBase.createExecuteResultsParser(this), connection);
  }
}
