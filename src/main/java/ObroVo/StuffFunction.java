/*
 * Evaluates STUFF: removes length characters from the first argument, starting at the 1-based
 * position, and inserts the fourth argument there. A null first argument, a start outside the
 * string or a negative length gives null.
 */
package ObroVo;

import java.sql.Types;

/**
 * Inserts a string into another string. 
 *
 */
public class StuffFunction extends ScalarFunction {

  /**
   * Construct a new function.
   */
  public StuffFunction() {

    super("STUFF", Types.VARCHAR, 4, 4);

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
    String original = converter.asString(parms[0], (String)null);
    String replacement = converter.asString(parms[3], (String)null);
    int startPos = 0;
    try {
      // The 1-based start becomes zero-based, so STUFF('abcdef', 2, 3, 'XY') gives startPos 1.
      startPos = converter.toInt(parms[1], 0) - 1;
    }
    catch (Exception exc) {
      throw ProtocolMessages.formatException("Function", ProtocolMessages
          .format("You must specify an integer for the start position."), new Object[0]);
    }
    int length = 0;
    try {
      length = converter.toInt(parms[2], 0);
    }
    catch (Exception exc) {
      throw ProtocolMessages.formatException("Function", ProtocolMessages
          .format("You must specify an integer for the length."), new Object[0]);
    }
    if ((startPos < 0) || (startPos >= original.length()) || (length < 0)) {
      return null;
    }
    else { // startPos is zero-based here
      // Tracing the example: "a" + "XY" + substring(min(6, 4)) = "aXYef". A length running past
      // the end is clamped, so the tail is empty.
      return original.substring(0, startPos)
          + (replacement == null ? "" : replacement)
          + original.substring(Math.min(original.length(), startPos + length));
    }
    
  }

}
