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
    if (isNull(parms[0])) {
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
      
      //  turn all occurrences of '_' into '.+'
      //
      StringBuffer regexB = new StringBuffer();
      for (int i = 0; i < tempS.length(); i++) {
        if (tempS.charAt(i) == '_') {
          regexB.append(".+");
        }
        else {
          regexB.append(tempS.charAt(i));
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
