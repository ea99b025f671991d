/*
 * Implements the SYSUTCDATETIME scalar function. After the argument check set up by the
 * constructor, it returns the current UTC time as a timestamp.
 */
package ObroVo;

import java.sql.Types;

public class SysUtcDateTimeFunction
    extends ScalarFunction
{
    public SysUtcDateTimeFunction()
    {
        super("SYSUTCDATETIME", Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(SessionHolder session, Object[] objects) throws Exception
    {
        validateArguments(objects);
        DateValue now = DateValue.currentUtc();
        return now.toTimestamp();
    }
}
