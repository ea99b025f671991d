package ObroVo;

public class RelationalExpressionResolver extends CreateEntityRequest implements CrmAction, Executable
{
	@Override
	protected SoapConnection createSender(XmlParserBase ed)
	{
		return SoapConnection.create(this.settings, ed, this.connection);
	}
}
