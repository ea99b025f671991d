/*
 * Matches the tokenizer's current token against the custom comparison operators in the settings,
 * returning the first match or null.
 */
package ObroVo;

public class CustomCompareValueResolver extends ValueResolver
{
	@Override
	public String findCustomCompareOp(ExpressionTokenizer en) throws Exception
	{
		String[] keywords = DynamicsCrmRegistry.settings.getStringValues(ProviderOption.SQLDialectCustomCompareOp);

		// may not be any custom operators defined.
		if (keywords !=null)
		{
			Token tk = en.currentToken();

			for(String term:keywords)
			if (tk.matches(term))
				return term;
		}

		return null;
	}
}
