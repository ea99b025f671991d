/*
 * Writes a column's SQL type with its size: VARCHAR with length 50 gives VARCHAR(50), DECIMAL
 * with 18 and scale 2 gives DECIMAL(18,2), a type without a length stays as it is.
 */
package ObroVo;

final class SqlTypeFormatter {
    private SqlTypeFormatter() {
    }

    public static String formatType(String sqlType, String length, String scale) {
        if (StringUtils.isNullOrEmpty(length) || sqlType.indexOf('(') >= 0) {
            return sqlType;
        }
        StringBuilder sb = new StringBuilder(sqlType).append('(').append(length);
        if (!StringUtils.isNullOrEmpty(scale)) {
            sb.append(',').append(scale);
        }
        return sb.append(')').toString();
    }
}
