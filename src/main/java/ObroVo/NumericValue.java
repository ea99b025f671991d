package ObroVo;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * A numeric value: an exact decimal or a double.
 */
public class NumericValue extends Value {
    public NumericValue(BigDecimal value) {
        super(value, Types.DECIMAL);
    }

    public NumericValue(Double value) {
        super(value, Types.DOUBLE);
    }
}
