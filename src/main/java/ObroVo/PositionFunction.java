/*
 * POSITION returns the 1-based index of the first occurrence of the first argument in the second,
 * 0 when it is absent and null when either argument is null. POSITION('b','abc') gives 2.
 */
package ObroVo;

import java.sql.Types;

public class PositionFunction extends ScalarFunction
{
    public PositionFunction() {
        super("POSITION", Types.INTEGER, 2, 2);
    }
    
    @Override
    public Object evaluate(final SessionHolder sessionHolder, final Object[] array) throws Exception {
        this.validateArguments(array);
        if (this.isNull(array[0]) || this.isNull(array[1])) {
            return null;
        }
        return converter.asString(array[1], (String)null).indexOf(converter.asString(array[0], (String)null), 0) + 1;
    }
}
