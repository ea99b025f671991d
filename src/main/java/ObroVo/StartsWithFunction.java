/*
 * Integer prefix test built on ScalarFunction, taking exactly two arguments.
 */
package ObroVo;

import java.sql.Types;

/**
 * STARTSWITH(a,b) function returns 1 if a starts with b, ignoring case, else 0.
 *
 */
public class StartsWithFunction extends ScalarFunction {

    public StartsWithFunction() {
        super("STARTSWITH", Types.INTEGER, 2, 2);
    }

    @Override
    public Object evaluate(SessionHolder extendedDataSet, Object[] objs) throws Exception {
        validateArguments(objs);
        if (isNull(objs[0]) || isNull(objs[1])) {
            return 0;
        }

        String start = converter.asString(objs[0], "");
        String value = converter.asString(objs[1], "");
        // Both sides are upper-cased before the test, so ("Hello", "he") gives 1, and an empty
        // second argument always gives 1.
        return start.toUpperCase().startsWith(value.toUpperCase()) ? 1 : 0;
    }
}
