package ObroVo;

/**
 * Gives the create-record request a SOAP connection from the legacy factory, built from context,
 * parser and settings.
 */
public class InformixFilteredQuery extends CreateRecordRequest implements Executable, EntityConsumer {
   @Override
   protected SoapConnection createRemoteCall(XmlParserBase parser) {
      return SoapConnection.createLegacy(this.settings, parser, this.connection);
   }
}
