/*
 * Builds its remote call as a legacy SOAP connection from the inherited settings, the given parser
 * and the connection.
 */
package ObroVo;

public class DocumentEntitySetReader
    extends CreateRecordRequest
    implements Executable, EntityConsumer {
    @Override
    protected SoapConnection createRemoteCall(XmlParserBase parser) {
        return SoapConnection.createLegacy(settings, parser, connection);
    }
}
