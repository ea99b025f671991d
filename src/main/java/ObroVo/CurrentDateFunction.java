/*
 * Implements the CURRENT_DATE SQL function.
 */
package ObroVo;

import java.sql.Types;

public class CurrentDateFunction extends ScalarFunction {

    public CurrentDateFunction() {
        super("CURRENT_DATE", Types.DATE, 0, 0);
    }

    @Override
    public Object evaluate(SessionHolder aContext, Object[] arguments) throws Exception {

        this.validateArguments(arguments);
        // The current instant is rebuilt from its year, month and day only, so no other fields of
        // it reach the result.
        DateValue currentDate = DateValue.now();
        return new DateValue(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay());

    }

}
