/*
 * Gives the inherited SOAP execution a legacy SoapConnection built from its settings, the given
 * parser and its connection.
 */
package ObroVo;

public class SoapRequestHandler extends SoapExecuteHandler implements
        Executable, EntityConsumer {

    @Override
    protected SoapConnection createExecutor(XmlParserBase xmlParser) throws ConnectorException2 {
        return SoapConnection.createLegacy(this.settings, xmlParser, this.connection);
    }
}
