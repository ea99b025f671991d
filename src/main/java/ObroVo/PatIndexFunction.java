package ObroVo;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Get the index into the string where a pattern begins
 * 
 */
public class PatIndexFunction extends ScalarFunction {

  /**
   * Construct a new function.
   */
  public PatIndexFunction() {
    super("PATINDEX", Types.INTEGER, 1, 2);
  }

  /* (non-Javadoc)
   * @see ObroVo.ScalarFunction#evaluate(SessionHolder, java.lang.Object[])
   */
  @Override
  public Object evaluate(final SessionHolder conn, final Object[] parms) throws Exception {

    validateArguments(parms);
    if (isNull(parms[0]) || isNull(parms[1])) {
      return null;
    }

    if (converter.asString(parms[0], (String)null).length() > 0) {
      
      //  remove the leading and trailing wildcards
      //
      String tempS = converter.asString(parms[0], (String)null);
      boolean leading = false;
      boolean trailing = false;
      if (tempS.startsWith("%")) {
        leading = true;
      }
      if (tempS.endsWith("%")) {
        trailing = true;
      }
      if (leading && trailing) {
        tempS = tempS.substring(1, Math.max(1, tempS.length() - 1));
      }
      else if (leading && !trailing) {
        tempS = tempS.substring(1) + "$";
      }
      else if (!leading && trailing) {
        tempS = "^" + tempS.substring(0, tempS.length() - 1);
      }
      else {
        return 0;
      }
      
      //  turn all occurrences of '_' into '.' and of '%' into '.*', and quote the regex characters
      //  that stand for themselves in a pattern (all but the anchors added above and '^' after '[')
      //
      StringBuffer regexB = new StringBuffer();
      for (int i = 0; i < tempS.length(); i++) {
        char c = tempS.charAt(i);
        boolean anchor = (i == 0 && trailing && !leading) || (i == tempS.length() - 1 && leading && !trailing)
            || (c == '^' && i > 0 && tempS.charAt(i - 1) == '[');
        if (c == '_') {
          regexB.append(".");
        }
        else if (c == '%') {
          regexB.append(".*");
        }
        else if (!anchor && ".\\|?*+(){}^$".indexOf(c) >= 0) {
          regexB.append('\\').append(c);
        }
        else {
          regexB.append(c);
        }
      }
      Matcher m = Pattern.compile(regexB.toString()).matcher(converter.asString(parms[1], (String)null));
      if (m.find()) {
        return m.start() + 1;
      }
      return 0;

    }
    return null;
    
  }

}
