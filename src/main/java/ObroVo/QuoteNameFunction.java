/*
 * Implements QUOTENAME: wraps a string of 1 to 128 characters in delimiters and doubles each inner
 * closing delimiter, returning null for null, empty or longer input or for an unsupported
 * delimiter.
 */
package ObroVo;

import java.sql.Types;

public class QuoteNameFunction extends ScalarFunction {
  public QuoteNameFunction() {
    super("QUOTENAME", Types.VARCHAR, 1, 2);
  }
  
  @Override
  public Object evaluate(SessionHolder session, Object[] args) throws Exception {
    validateArguments(args);
    if (this.isNull(args[0]) || ValueFormatter.asString(args[0], (String)null).length() <= 0 || ValueFormatter.asString(args[0], (String)null).length() > 128)
      return null; 
    String str = ValueFormatter.asString(args[0], (String)null);
    // Defaults to square brackets; otherwise only the first character of the second argument
    // counts.
    char delimiter = ']';
    if (args.length > 1 && !this.isNull(args[1]) && ValueFormatter.asString(args[1], (String)null).length() > 0)
      delimiter = ValueFormatter.asString(args[1], (String)null).charAt(0); 
    StringBuffer sb = new StringBuffer();
    // For paired delimiters either half is accepted: the opening half is written first and
    // delimiter becomes the closing half, so '(' and ')' both turn x into (x). Quotes and the
    // backtick use the same character on both sides.
    if (delimiter == '[' || delimiter == ']') {
      if (delimiter == '[')
        delimiter = ']'; 
      if (delimiter == ']') {
        sb.append('[');
      } else {
        sb.append(delimiter);
      } 
    } else if (delimiter == '<' || delimiter == '>') {
      if (delimiter == '<')
        delimiter = '>'; 
      if (delimiter == '>') {
        sb.append('<');
      } else {
        sb.append(delimiter);
      } 
    } else if (delimiter == '(' || delimiter == ')') {
      if (delimiter == '(')
        delimiter = ')'; 
      if (delimiter == ')') {
        sb.append('(');
      } else {
        sb.append(delimiter);
      } 
    } else if (delimiter == '{' || delimiter == '}') {
      if (delimiter == '{')
        delimiter = '}'; 
      if (delimiter == '}') {
        sb.append('{');
      } else {
        sb.append(delimiter);
      } 
    } else if (delimiter == '\'') {
      sb.append('\'');
    } else if (delimiter == '"') {
      sb.append('"');
    } else if (delimiter == '`') {
      sb.append('`');
    } else {
      return null;
    } 
    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);
      // Only the closing delimiter is doubled: a]b becomes [a]]b].
      if (c == delimiter) {
        sb.append(c).append(c);
        continue;
      } 
      sb.append(c);
    } 
    sb.append(delimiter);
    return sb.toString();
  }
}
