/*
 * Entity request whose sender is a SOAP connection built from its settings, the given parser and
 * its connection.
 */
package ObroVo;

public class RelationalExpressionResolver extends CreateEntityRequest implements EntityConsumer, Executable
{
	@Override
	protected SoapConnection createSender(XmlParserBase ed)
	{
		return SoapConnection.create(this.settings, ed, this.connection);
	}
}
