/*
 * SQL LOWER takes exactly one argument and returns null for a null input; any other value is
 * returned as a string lower-cased with the default locale.
 */
package ObroVo;

import java.sql.Types;

public class LowerFunction extends ScalarFunction
{
    public LowerFunction() {
        super("LOWER", Types.VARCHAR, 1, 1);
    }
    
    @Override
    public Object evaluate(final SessionHolder session, final Object[] values) throws Exception {
        this.validateArguments(values);
        if (this.isNull(values[0])) {
            return null;
        }
        return LowerFunction.converter.asString(values[0], "").toLowerCase();
    }
}
