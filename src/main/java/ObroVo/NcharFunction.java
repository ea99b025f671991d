package ObroVo;

import java.sql.Types;

/**
 * NCHAR(int) function returns a string value consisting of a single unicode
 * character associated with the specified code.
 */
public class NcharFunction extends ScalarFunction {

    public NcharFunction() {
        super("NCHAR", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object evaluate(SessionHolder q, Object[] objs) throws Exception {
        validateArguments(objs);
        // a null argument yields null
        if (isNull(objs[0]))
        {
            return null;
        }

        int zChar = converter.toInt(objs[0], -1);
        if (zChar < 0 || zChar > 65535)
        {
            return null;
        }

        return "" + (char)zChar;
    }
}
