/*
 * Implements TRIM(mode, [characters,] text). The first argument must be LEADING, TRAILING or BOTH.
 * Any character of the set, a single space by default, is stripped from the chosen ends of the
 * text. A null or empty text gives an empty string.
 */
package ObroVo;

import java.sql.Types;

public class TrimFunction2 extends ScalarFunction 
{  
	private static int LEADING = 0;
	private static int TRAILING = 1;
	private static int BOTH = 2;
	
	public TrimFunction2()
	{
		super("TRIM", Types.VARCHAR, 1, 3);
	}

	@Override
	public Object evaluate(SessionHolder context, Object[] args) throws Exception
	{
		validateArguments(args);
		
		String charactersString = null;
		String characterSeparator = " ";
		int tec = BOTH;
		
		String left = converter.asString(args[0], (String)null);
		
		if(StringUtils.equalsIgnoreCase("LEADING", left))
			tec = LEADING;
		else if(StringUtils.equalsIgnoreCase("TRAILING", left))
			tec = TRAILING;
		else if(StringUtils.equalsIgnoreCase("BOTH", left))
			tec = BOTH;
		else {
			throw ProtocolMessages.formatException("Function", ProtocolMessages.format("The first parameter of function TRIM is invalid. The possible values are 'LEADING', 'TRAILING' or 'BOTH'."), new Object [] { });
		}
		
		// With two arguments the second is the text and the set stays a space; with three the
		// second is the set and the third the text. With only the mode, the text stays null and
		// the result is empty.
		if(args.length == 2)
			charactersString = converter.asString(args[1], (String)null);
		else if(args.length == 3) {
			characterSeparator = converter.asString(args[1], (String)null);
			charactersString = converter.asString(args[2], (String)null);
		}
		
		if(StringUtils.isNullOrEmpty(charactersString))
			return "";
		
		if(tec == LEADING) {
		    // A null character set falls back to a single space.
		    return characterSeparator == null? trimLeading(" ", charactersString) : trimLeading(characterSeparator, charactersString);	
		}
		else if(tec == TRAILING) {
			return characterSeparator == null? trimTrailing(" ", charactersString) : trimTrailing(characterSeparator, charactersString);
		}
		else {
			return characterSeparator == null? trimBoth(" ", charactersString) : trimBoth(characterSeparator, charactersString);
		}
	}
			
	/**
	 * Moves start past leading characters found in trim_string, then moves end back past trailing
	 * ones without crossing start. With set "xy", "xyaxbyx" gives "axb".
	 */
	private static String trimBoth(String trim_string, String s) {
	    char[] m = trim_string.toCharArray();
	    int start = 0, end = s.length();

	    // trim heading characters
	    boolean trim = true;
	    while (start < end && trim) {
	    	trim = false;
	    	for(int i = 0; i < m.length; i++) {
	    		if (s.charAt(start) == m[i]) {
	    			trim = true;
	    			start++;
	    			break;		    		
	    		}
	    	}
	    }
	
	    // trim tailing characters
	    trim = true;
	    while(end > start && trim) {
	    	trim = false;
	    	for(int i = 0; i < m.length; i++) {
	    		if (s.charAt(end - 1) == m[i]) {
	    			trim = true;
	    			end--;
	    			break;		    		
	    		}
	    	}
	    	
	    	if(!trim)
	    		break;
	    }
	    
	    // The original string is returned when nothing was removed, including when the set is
	    // empty.
	    if(start > 0 || end < s.length())
	        return s.substring(start, end);
	
	    return s;
	}
	
	/**
	 * Leading scan only: with set " ", "  ab " gives "ab ".
	 */
	private static String trimLeading(String trim_string, String s) {
	    char[] m = trim_string.toCharArray();
	    int start = 0, end = s.length();
	
	    // trim heading characters
	    boolean trim = true;
	    while (start < end && trim) {
	    	trim = false;
	    	for(int i = 0; i < m.length; i++) {
	    		if (s.charAt(start) == m[i]) {
	    			trim = true;
	    			start++;
	    			break;		    		
	    		}
	    	}
	    }
	
	    if (start > 0)
	        return s.substring(start, end);
	
	    return s;

	}

	/**
	 * Trailing scan only: with set " ", "  ab " gives "  ab".
	 */
	private static String trimTrailing(String trim_string, String s) {
	    char[] m = trim_string.toCharArray();
	    int start = 0, end = s.length();
	
	    boolean trim = true;
	    while(end > start && trim) {
	    	trim = false;
	    	for(int i = 0; i < m.length; i++) {
	    		if (s.charAt(end - 1) == m[i]) {
	    			trim = true;
	    			end--;
	    			break;		    		
	    		}
	    	}
	    	
	    	if(!trim)
	    		break;
	    }
	    
	    if (end < s.length())
	        return s.substring(start, end);
	
	    return s;
	}
}
