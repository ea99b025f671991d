package ObroVo;

public class RelationalExpressionResolver extends CreateEntityRequest implements CrmAction, Executable
{
	@Override
	protected ResponseFactory createSender(EndpointDescriptor ed)
	{
		return ResponseFactory.create(this.service, ed, options);
	}
}
