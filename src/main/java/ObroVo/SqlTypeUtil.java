/*
 * The precision of a value of a java.sql.Types code: the digits of a number type, the characters
 * of a date or time written as text, the size itself for text and binary types.
 */
package ObroVo;

import java.sql.Types;

final class SqlTypeUtil {
    private SqlTypeUtil() {
    }

    public static int getPrecision(int sqlType, int size) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.TINYINT:
                return 3;
            case Types.SMALLINT:
                return 5;
            case Types.INTEGER:
                return 10;
            case Types.BIGINT:
                return 19;
            case Types.REAL:
                return 7;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 15;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 23;
            default:
                return size;
        }
    }
}
