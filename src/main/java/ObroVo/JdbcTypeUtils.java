/*
 * Sizes of JDBC types: the number of bytes a value of a java.sql.Types code takes in a buffer,
 * as DatabaseMetaData.getColumns reports it in BUFFER_LENGTH.
 */
package ObroVo;

import java.sql.Types;

final class JdbcTypeUtils {
    private JdbcTypeUtils() {
    }

    /**
     * The buffer length of a column of the type and size: fixed for numbers, dates and times; the
     * size for text and binary columns; the size plus sign and point for decimals.
     */
    public static int getBufferLength(int sqlType, int columnSize) {
        switch (sqlType) {
            case Types.BIT:
            case Types.BOOLEAN:
            case Types.TINYINT:
                return 1;
            case Types.SMALLINT:
                return 2;
            case Types.INTEGER:
            case Types.REAL:
                return 4;
            case Types.BIGINT:
            case Types.FLOAT:
            case Types.DOUBLE:
                return 8;
            case Types.DECIMAL:
            case Types.NUMERIC:
                return columnSize + 2;
            case Types.DATE:
            case Types.TIME:
                return 6;
            case Types.TIMESTAMP:
                return 16;
            default:
                return columnSize;
        }
    }
}
