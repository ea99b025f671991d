/*
 * SYSDATETIME takes no arguments, checks the argument count and returns whatever a new
 * CurrentTimestampFunction gives, with TIMESTAMP as the declared type.
 */
package ObroVo;

import java.sql.Types;

public class SysDateTimeFunction extends ScalarFunction
{
    public SysDateTimeFunction() {
        super("SYSDATETIME", Types.TIMESTAMP, 0, 0);
    }
    
    @Override
    public Object evaluate(final SessionHolder sessionHolder, final Object[] array) throws Exception {
        this.validateArguments(array);
        return new CurrentTimestampFunction().evaluate(sessionHolder, array);
    }
}
