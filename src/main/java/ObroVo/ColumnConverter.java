package ObroVo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Converts the text of a column value to the Java value of a java.sql.Types code: numbers,
 * booleans, dates and times from their text form; a decimal is rounded to the given scale when
 * one (0 or more) is given. Text types give the text.
 */
class ColumnConverter
{
	private static final ColumnConverter INSTANCE = new ColumnConverter();

	/**
	 * A converter for each of the columns.
	 */
	public static ColumnConverter[] forColumns(ColumnMetadata[] columns)
	{
		ColumnConverter[] result = new ColumnConverter[columns == null ? 0 : columns.length];
		java.util.Arrays.fill(result, INSTANCE);
		return result;
	}

	public Object convert(String value, int jdbcType, int length) throws Exception
	{
		if (value == null)
			return null;
		String text = value.trim();
		switch (jdbcType)
		{
			case Types.BIT:
			case Types.BOOLEAN:
				if (text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes"))
					return Boolean.TRUE;
				if (text.equalsIgnoreCase("false") || text.equals("0") || text.equalsIgnoreCase("no"))
					return Boolean.FALSE;
				throw new NumberFormatException("Not a boolean: " + text);
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return Integer.valueOf(new BigDecimal(text).intValueExact());
			case Types.BIGINT:
				return Long.valueOf(new BigDecimal(text).longValueExact());
			case Types.REAL:
				return Float.valueOf(text);
			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.valueOf(text);
			case Types.NUMERIC:
			case Types.DECIMAL:
				BigDecimal number = new BigDecimal(text);
				return length >= 0 ? number.setScale(length, RoundingMode.HALF_UP) : number;
			case Types.DATE:
				return Date.valueOf(text.length() > 10 ? text.substring(0, 10) : text);
			case Types.TIME:
				int t = text.indexOf('T') >= 0 ? text.indexOf('T') + 1 : (text.indexOf(' ') >= 0 ? text.indexOf(' ') + 1 : 0);
				String time = text.substring(t);
				return Time.valueOf(time.length() > 8 ? time.substring(0, 8) : time);
			case Types.TIMESTAMP:
				String stamp = text.replace('T', ' ');
				if (stamp.endsWith("Z"))
					stamp = stamp.substring(0, stamp.length() - 1);
				return Timestamp.valueOf(stamp.length() == 10 ? stamp + " 00:00:00" : stamp);
			default:
				return value;
		}
	}
}
