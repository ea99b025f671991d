package ObroVo;

public class LegacySoapExecuteHandler extends SoapExecuteHandler implements Executable, EntityConsumer
{
    @Override
    protected ResponseFactory createExecutor(XmlParserBase parser) throws ConnectorException2
    {
        return ResponseFactory.createLegacy(this.settings, parser, this.connection);
    }
}
