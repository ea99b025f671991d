/*
 * Implements the FORMAT SQL function: a date and time value written with a pattern such as
 * 'yyyy-MM-dd' (the calls that the UTC_DATE and UTC_TIME translators make).
 */
package ObroVo;

import java.sql.Types;

public class FormatFunction extends ScalarFunction {

    public FormatFunction() {
        super("FORMAT", Types.VARCHAR, 2, 2);
    }

    @Override
    public Object evaluate(SessionHolder session, Object[] args) throws Exception {
        validateArguments(args);
        if (isNull(args[0])) {
            return null;
        }
        return converter.toDate(args[0], null).format(converter.asString(args[1], ""));
    }
}
