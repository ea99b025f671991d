/*
 * Removes every run of whitespace from the attribute text, so " a b\tc " becomes "abc". The second
 * argument is not used.
 */
package ObroVo;

/**
 * Deletes white spaces from strings.
 */
public class WhitespaceStripFunction extends FunctionBase
	implements AttributeResolver
{
	public WhitespaceStripFunction(){
		super();
	}

	@Override
	public String evaluate(String attribute, String[] cellValue) throws ConnectorException2
	{
		return attribute.replaceAll("\\s+", "");
	}

}
