/*
 * Parses strings into int and boolean values, treating null as 0 or false and reporting
 * unparseable text as ConnectorException2 with state rsb:StrFormat.
 */
package ObroVo;

public class ValueParser
{
	public static int parseInt(String s) throws ConnectorException2
	{
		if(s == null)
			return 0;
		
		try
		{
			// Surrounding spaces are trimmed, so " 42 " yields 42.
			return Integer.parseInt(s.trim());
		}
		catch(Exception e)
		{
			throw new ConnectorException2("rsb:StrFormat", "Error parsing integer value [" + s + "]");
		}
	}
	
	public static boolean parseBoolean(String s) throws ConnectorException2
	{
		if(s == null)
			return false;
		
		s = s.trim();
		// Words match case-insensitively; "2" fits neither list and throws.
		if(s.equals("1") || s.toLowerCase().equals("yes") || s.toLowerCase().equals("true"))
			return true;
			
		if(s.equals("0") || s.toLowerCase().equals("no") || s.toLowerCase().equals("false"))
			return false;
		
		throw new ConnectorException2("rsb:StrFormat", "Error parsing boolean value [" + s + "]");
	}
}
