package ObroVo;

import java.sql.Types;

/**
 * Works out how many characters a column's values need when shown, from the column's JDBC type
 * and length.
 */
class RowSizer {

    /**
     * The display size of a column of the given type and length; a signed number needs one more
     * character for its sign.
     */
    public int computeDisplaySize(int sqlType, int length, boolean signed) {
        int sign = signed ? 1 : 0;
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
                return 5;
            case Types.TINYINT:
                return 3 + sign;
            case Types.SMALLINT:
                return 5 + sign;
            case Types.INTEGER:
                return 10 + sign;
            case Types.BIGINT:
                return 19 + sign;
            case Types.REAL:
                return 13 + sign;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 23 + sign;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return length + 1 + sign;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            case Types.TIMESTAMP:
                return 23;
            case -11:
                return 36;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return length * 2;
            default:
                return length;
        }
    }
}
