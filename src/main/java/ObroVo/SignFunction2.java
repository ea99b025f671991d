/*
 * SQL SIGN over one argument: null gives null, and any other value is converted to double and
 * mapped to -1, 0 or 1, so -3.5 gives -1. NaN compares false both ways and gives 1.
 */
package ObroVo;

import java.sql.Types;

public class SignFunction2 extends ScalarFunction
{
    public SignFunction2() {
        super("SIGN", Types.INTEGER, 1, 1);
    }
    
    @Override
    public Object evaluate(final SessionHolder session, final Object[] values) throws Exception {
        this.validateArguments(values);
        if (this.isNull(values[0])) {
            return null;
        }
        final double n = SignFunction2.converter.toDouble(values[0], 1.0);
        if (n == 0.0) {
            return 0;
        }
        if (n < 0.0) {
            return -1;
        }
        return 1;
    }
}
