/*
 * SQL function RADIANS converts one numeric argument from degrees to radians and passes SQL null
 * through.
 */
package ObroVo;

import java.sql.Types;

public class RadiansFunction extends ScalarFunction
{

    public RadiansFunction()
    {
        super("RADIANS", Types.DOUBLE, 1, 1);
    }

    @Override
    public Object evaluate(SessionHolder session, Object aobj[])
            throws Exception
    {
        validateArguments(aobj);
        if (isNull(aobj[0]))
            return null;
        else
            return ValueFormatter.toDouble(aobj[0], 0.0D) * 0.017453292519943295D;
    }
}
