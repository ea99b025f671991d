/*
 * Gives the paged query request a SOAP connection from the legacy factory.
 */
package ObroVo;

public class InformixSelectQuery extends PagedQueryRequest implements Executable, EntityConsumer {
   @Override
   protected SoapConnection createRemoteCall(XmlParserBase parser) {
      return SoapConnection.createLegacy(this.settings, parser, this.connection);
   }
}
