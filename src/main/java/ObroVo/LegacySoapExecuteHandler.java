/*
 * Runs the parent SOAP execute flow, but builds its connection through
 * SoapConnection.createLegacy.
 */
package ObroVo;

public class LegacySoapExecuteHandler extends SoapExecuteHandler implements Executable, EntityConsumer
{
    @Override
    protected SoapConnection createExecutor(XmlParserBase parser) throws ConnectorException2
    {
        return SoapConnection.createLegacy(this.settings, parser, this.connection);
    }
}
