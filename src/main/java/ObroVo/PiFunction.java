/*
 * Implements the scalar function PI, which returns Math.PI as a DOUBLE once validateArguments
 * accepts the arguments.
 */
package ObroVo;

import java.sql.Types;

public class PiFunction extends ScalarFunction {
    public PiFunction() {
        super("PI", Types.DOUBLE, 0, 0);
    }

    @Override
    public Object evaluate(SessionHolder sessionHolder, Object[] values) throws Exception {
        validateArguments(values);
        return Math.PI;
    }
}
