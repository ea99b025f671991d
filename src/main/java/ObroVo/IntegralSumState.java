package ObroVo;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;

/**
 * The state of SUM over integral values: setValue adds a value to an exact running sum, and finish
 * turns the sum into the Java type of the result's JDBC type.
 */
public class IntegralSumState extends AggregateState {
    private BigInteger sum;

    @Override
    public void setValue(Object v) {
        Object number = v instanceof Value ? ((Value) v).getObject() : v;
        if (number == null) {
            return;
        }
        BigInteger n = number instanceof BigInteger ? (BigInteger) number : BigInteger.valueOf(Arithmetic.toLong(number));
        sum = sum == null ? n : sum.add(n);
        super.setValue(sum);
    }

    public void finish(int sqlType, BindContext context) {
        if (sum == null) {
            return;
        }
        switch (sqlType) {
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                this.value = Integer.valueOf(sum.intValue());
                break;
            case Types.BIGINT:
                this.value = Long.valueOf(sum.longValue());
                break;
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL:
                this.value = Double.valueOf(sum.doubleValue());
                break;
            default:
                this.value = new BigDecimal(sum);
                break;
        }
        this.sqlType = sqlType;
    }
}
