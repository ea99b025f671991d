package ObroVo;

public class ColumnsRequestRewriter extends QueryVisitor 
{
	@Override
	protected ValueExpression rewrite (ValueExpression expression) throws Exception 
	{
		if ((expression instanceof MetadataRequest) && (this.metadataKind == MetadataKind.COLUMNS))
		{
			MetadataRequest mdr = (MetadataRequest)expression;
			return new NamedEntry (DatabaseProvider.getInstance().lookup (mdr.getTarget()), false, mdr);
		}
		return super.rewrite (expression);
	}
}
