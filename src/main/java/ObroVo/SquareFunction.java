/*
 * SQL SQUARE scalar of one argument that returns a DOUBLE; null input gives null.
 */
package ObroVo;

import java.sql.Types;

public class SquareFunction extends ScalarFunction
{
    public SquareFunction()
    {
        super("SQUARE", Types.DOUBLE, 1, 1);
    }

    public Object evaluate(SessionHolder session, Object[] args) throws Exception
    {
        validateArguments(args);

        Object obj = args[0];

        if (isNull(obj))
            return null;

        double dblVal = ValueFormatter.toDouble(obj, 0.0);

        return (dblVal * dblVal);
    }
}
