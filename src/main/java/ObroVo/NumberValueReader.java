package ObroVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * Reads numbers: convert turns a number or numeric text into the Java number of the JDBC type
 * (a scale above 0 rounds decimals); other types keep the value as it is.
 */
public class NumberValueReader extends TypedValueReader {
    @Override
    public Object convert(Object value, int sqlType, int scale, DateFormatOptions formats) throws Exception {
        if (value == null) {
            return null;
        }
        BigDecimal number = value instanceof Number || value instanceof String ? Arithmetic.toDecimal(value) : null;
        if (number == null) {
            return value;
        }
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.valueOf(number.intValue());
            case Types.BIGINT:
                return Long.valueOf(number.longValue());
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf(number.doubleValue());
            case Types.DECIMAL:
            case Types.NUMERIC:
                return scale > 0 ? number.setScale(scale, RoundingMode.HALF_UP) : number;
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NVARCHAR:
                return number.toPlainString();
            default:
                return value instanceof String ? number : value;
        }
    }

    @Override
    public String toValue(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value == null ? null : String.valueOf(value);
    }
}
