/*
 * Query visitor that, only in the COLUMNS clause, replaces each MetadataRequest with a NamedEntry
 * labelled by the default provider's formatting of it.
 */
package ObroVo;

public class ColumnsRequestRewriter extends QueryVisitor 
{
	@Override
	protected ValueExpression visitExpression (ValueExpression expression) throws Exception 
	{
		if ((expression instanceof MetadataRequest) && (this.clause == QueryClause.COLUMNS))
		{
			MetadataRequest mdr = (MetadataRequest)expression;
			return new NamedEntry (DatabaseProvider.createDefault().formatExpression (mdr), false, mdr);
		}
		return super.visitExpression (expression);
	}
}
