/*
 * Implements the CURRENT_TIMESTAMP SQL function: the current local date and time.
 */
package ObroVo;

import java.sql.Types;

public class CurrentTimestampFunction extends ScalarFunction {

    public CurrentTimestampFunction() {
        super("CURRENT_TIMESTAMP", Types.TIMESTAMP, 0, 0);
    }

    @Override
    public Object evaluate(SessionHolder aContext, Object[] arguments) throws Exception {
        this.validateArguments(arguments);
        return DateValue.now();
    }
}
