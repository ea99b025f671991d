/*
 * Converts values between representations. The static methods map dates, times, UUIDs, bytes and
 * strings to JDBC and Java types, while the instance methods turn any object into a primitive,
 * decimal, date or text, using a caller-given default for null and for unparseable input. The
 * instance methods build on one another: asInt and the integer convert overloads go through
 * asLong, asFloat through asDouble, and asString and asTime through the static date conversions.
 * The to* and convert names are thin aliases that add only their own null handling.
 */
package ObroVo;

import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.UUID;

class ValueConverter
{
	public static Timestamp toTimestamp(final Object obj) throws ConnectorException2
	{
		if (obj == null)
		{
			return null;
		}
		else if (obj instanceof DateValue)
		{
			final DateValue mval = (DateValue)obj;
			Timestamp timestamp = new Timestamp(mval.toDate().getTime());

			// Ticks count 100-nanosecond units, so the remainder modulo 10,000,000 is the fraction
			// of the second; for example a remainder of 1234567 becomes 123456700 nanoseconds.
			int fractionOfSeconds = (int)(mval.getTicks() % 10000000);
			// Convert to nanos
			fractionOfSeconds *= 100;
			
			// A negative tick count leaves a negative remainder, which is moved into the 0 to
			// 999,999,999 range that setNanos accepts.
			if (fractionOfSeconds < 0)
			{
				fractionOfSeconds += 1000000000;
			}
			
			// Set the nanos part
			timestamp.setNanos(fractionOfSeconds);

			return timestamp;
		}
		else if (obj instanceof Timestamp)
		{
			return (Timestamp)obj;
		}
		else if (obj instanceof Date)
		{
			// Any other Date, java.sql.Date included, keeps its milliseconds; Timestamp is tested
			// first so that its nanoseconds are not lost.
			return new Timestamp(((Date)obj).getTime());
		}

		// Unknown types get a fixed value rather than null; this deprecated constructor counts
		// years from 1900 and months from 0.
		return new Timestamp(1, 1, 1, 0, 0, 0, 0);
	}
	
	public static java.sql.Date toSqlDate(final Object obj) throws ConnectorException2
	{
		if (obj == null)
			return(null);
		
		if (obj instanceof DateValue)
		{
			final DateValue mval = (DateValue)obj;
			java.sql.Date date;

			// Only the millisecond instant of toDate is kept.
			date = new java.sql.Date(mval.toDate().getTime());

			return date;
		}
		else if (obj instanceof java.sql.Date)
		{
			return ((java.sql.Date)obj);
		}
		else if (obj instanceof Date)
		{
			return new java.sql.Date(((Date)obj).getTime());
		}

		// Unknown types map to the epoch rather than null.
		return new java.sql.Date(0);
	}
	
	public static Time toTime(final Object obj) throws ConnectorException2
	{
		if (obj == null)
			return(null);
		
		else if (obj instanceof DateValue)
		{
			final DateValue mval = (DateValue)obj;
			// Subtracts a fixed tick offset, then divides by 10,000 to turn 100-nanosecond ticks
			// into milliseconds.
			return new Time((mval.getTicks() - 621355968000000000L)/10000L);
		}
		else if (obj instanceof TimeValue)
		{
			return ((TimeValue)obj).toTime();
		}
		else if (obj instanceof Time)
		{
			return ((Time)obj);
		}
		else if (obj instanceof Date)
		{
			// java.sql.Time is tested earlier, so it is returned as it is.
			return new Time(((Date)obj).getTime());
		}

		// Unknown types map to time 0.
		return new Time(0);
	}

	public static UUID toUuid(final Object object) throws ConnectorException2
	{
		if (object == null)
			return(null);

		if (object instanceof byte[])
		{
			final byte[] id = (byte[])object;
		
			// Only 16-byte arrays form a UUID; any other length gives null.
			if (id.length != 16)
			{
				return(null);
			}

			// Bytes 0-7 form the high long and bytes 8-15 the low one, most significant first.
			// Each mask removes the byte's sign extension: 0xFF at id[7] widens to -1, and & 0xFF
			// leaves 255.
			long j = (((long)id[0]) << 56) & 0xFF00000000000000L;
			j |= (((long)id[1]) << 48) & 0x00FF000000000000L;
			j |= (((long)id[2]) << 40) & 0x0000FF0000000000L;
			j |= (((long)id[3]) << 32) & 0x000000FF00000000L;
			j |= (((long)id[4]) << 24) & 0x00000000FF000000L;
			j |= (((long)id[5]) << 16) & 0x0000000000FF0000L;
			j |= (((long)id[6]) << 8) & 0x000000000000FF00L;
			j |= (((long)id[7])) & 0x00000000000000FFL;

			long k = (((long)id[8]) << 56) & 0xFF00000000000000L;
			k |= (((long)id[9]) << 48) & 0x00FF000000000000L;
			k |= (((long)id[10]) << 40) & 0x0000FF0000000000L;
			k |= (((long)id[11]) << 32) & 0x000000FF00000000L;
			k |= (((long)id[12]) << 24) & 0x00000000FF000000L;
			k |= (((long)id[13]) << 16) & 0x0000000000FF0000L;
			k |= (((long)id[14]) << 8) & 0x000000000000FF00L;
			k |= (((long)id[15])) & 0x00000000000000FFL;

			return(new UUID(j, k));
		}
		else if (object instanceof String)
		{
			// UUID.fromString throws IllegalArgumentException on malformed text instead of
			// returning null.
			return(UUID.fromString((String)object));
		}

		// Other types give null.
		return(null);
	}

	public static byte[] toBytes(final Object obj) throws SQLException
	{
		// The empty string counts as no value.
		if (obj == null || obj.equals(""))
		{
			return null;
		}
		
		if (obj instanceof byte[])
		{
			return(byte[])obj;
		}
		else
		{
			// Any value that is not a byte array is turned into text and passed to decodeBase64.
			return StringUtils.decodeBase64(obj.toString());
		}
	}
	
	public static String toStringValue(final Object obj) throws ConnectorException2
	{
		if (obj == null)
			return(null);
		
		// Anything else uses String.valueOf, which calls its toString.
		if (obj instanceof String)
			return ((String)obj);
		else
			return String.valueOf(obj);
	}

	/**
	 * The value as text; the default for null.
	 */
	public String asString(final Object obj, final String defaultValue) throws ConnectorException2
	{
		if (obj == null)
			return defaultValue;
		// Dates, including java.sql.Date and Time as Date subclasses, are formatted through
		// toTimestamp, which gives the Timestamp text form with fractional seconds.
		if (obj instanceof DateValue || obj instanceof Date)
			return toTimestamp(obj).toString();
		return toStringValue(obj);
	}

	/**
	 * The value as a long: numbers are truncated, booleans are 1 or 0, text is parsed; the default
	 * for null and for text that is no number.
	 */
	public long asLong(final Object obj, final long defaultValue) throws ConnectorException2
	{
		if (obj == null)
			return defaultValue;
		// Floating-point numbers are truncated toward zero: 2.9 gives 2 and -2.9 gives -2.
		if (obj instanceof Number)
			return ((Number)obj).longValue();
		if (obj instanceof Boolean)
			return ((Boolean)obj).booleanValue() ? 1L : 0L;
		try
		{
			// Parsing through BigDecimal accepts decimals and exponents, so "12.9" gives 12 and
			// "1e3" gives 1000; values too large for 64 bits keep only their low-order bits.
			return new java.math.BigDecimal(String.valueOf(obj).trim()).longValue();
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	/**
	 * The value as a double: numbers as they are, booleans as 1 or 0, text parsed; the default for
	 * null and for text that is no number.
	 */
	public double asDouble(final Object obj, final double defaultValue) throws ConnectorException2
	{
		if (obj == null)
			return defaultValue;
		if (obj instanceof Number)
			return ((Number)obj).doubleValue();
		if (obj instanceof Boolean)
			return ((Boolean)obj).booleanValue() ? 1d : 0d;
		try
		{
			// parseDouble also accepts texts such as NaN and Infinity.
			return Double.parseDouble(String.valueOf(obj).trim());
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	/**
	 * The value as a date: dates as they are, text parsed; the default for null and for text that
	 * is no date.
	 */
	public DateValue asDateTime(final Object obj, final DateValue defaultValue) throws ConnectorException2
	{
		if (obj == null)
			return defaultValue;
		if (obj instanceof DateValue)
			return (DateValue)obj;
		// Timestamp is tested before its superclass Date, so DateValue's Timestamp constructor is
		// used for it.
		if (obj instanceof Timestamp)
			return new DateValue((Timestamp)obj);
		if (obj instanceof Date)
			return new DateValue((Date)obj);
		try
		{
			// Only a RuntimeException from parsing falls back to the default.
			return DateValue.parse(String.valueOf(obj).trim());
		}
		catch (RuntimeException ex)
		{
			return defaultValue;
		}
	}

	/**
	 * The value as a boolean: booleans as they are, numbers as not zero, the texts true/false and
	 * 1/0; the default for null and anything else.
	 */
	public boolean asBoolean(final Object obj, final boolean defaultValue) throws ConnectorException2
	{
		if (obj == null)
			return defaultValue;
		if (obj instanceof Boolean)
			return ((Boolean)obj).booleanValue();
		// Any number other than zero is true, so 0.5 gives true; comparing as a double makes NaN
		// true as well.
		if (obj instanceof Number)
			return ((Number)obj).doubleValue() != 0;
		String text = String.valueOf(obj).trim();
		// Only true and false in any case and the exact digits 1 and 0 count; text such as yes
		// gives the default.
		if (text.equalsIgnoreCase("true") || text.equals("1"))
			return true;
		if (text.equalsIgnoreCase("false") || text.equals("0"))
			return false;
		return defaultValue;
	}

	/**
	 * The value as an int, as asLong gives it, cut to 32 bits.
	 */
	public int asInt(final Object obj, final int defaultValue) throws ConnectorException2
	{
		// The cast keeps the low 32 bits, so 3000000000 becomes -1294967296; the int default
		// widens to a long and comes back unchanged.
		return (int)asLong(obj, defaultValue);
	}

	/**
	 * The value as a float, as asDouble gives it.
	 */
	public float asFloat(final Object obj, final float defaultValue) throws ConnectorException2
	{
		return (float)asDouble(obj, defaultValue);
	}

	/**
	 * The value as a BigDecimal: numbers exactly, booleans as 1 or 0, text parsed; the default for
	 * null and for text that is no number.
	 */
	public java.math.BigDecimal asDecimal(final Object obj, final java.math.BigDecimal defaultValue) throws ConnectorException2
	{
		if (obj == null)
			return defaultValue;
		if (obj instanceof java.math.BigDecimal)
			return (java.math.BigDecimal)obj;
		if (obj instanceof java.math.BigInteger)
			return new java.math.BigDecimal((java.math.BigInteger)obj);
		// Floats widen to double first, so 0.1f gives 0.10000000149011612, while doubles go
		// through their shortest text, so 0.1 gives 0.1.
		if (obj instanceof Double || obj instanceof Float)
			return java.math.BigDecimal.valueOf(((Number)obj).doubleValue());
		// All other Number types go through longValue, which drops any fraction.
		if (obj instanceof Number)
			return java.math.BigDecimal.valueOf(((Number)obj).longValue());
		if (obj instanceof Boolean)
			return ((Boolean)obj).booleanValue() ? java.math.BigDecimal.ONE : java.math.BigDecimal.ZERO;
		try
		{
			return new java.math.BigDecimal(String.valueOf(obj).trim());
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	/**
	 * The value as a time of day: times and dates as toTime gives them, text as the date it parses
	 * to; the default for null and for text that is no date.
	 */
	public Time asTime(final Object obj, final Time defaultValue) throws ConnectorException2
	{
		if (obj == null)
			return defaultValue;
		if (obj instanceof String)
		{
			// Text is read as a date and its time of day is taken from its ticks; text that is no
			// date gives the default.
			DateValue date = asDateTime(obj, null);
			return date == null ? defaultValue : toTime(date);
		}
		// Other objects go to toTime, where an unknown type gives time 0 rather than the default.
		return toTime(obj);
	}

	// The same conversions under the names that the change readers call them by.
	public byte toByte(final Object obj, final byte defaultValue) throws ConnectorException2 { return (byte)asLong(obj, defaultValue); }
	public long toLong(final Object obj, final long defaultValue) throws ConnectorException2 { return asLong(obj, defaultValue); }
	public int toInt(final Object obj, final int defaultValue) throws ConnectorException2 { return asInt(obj, defaultValue); }
	public boolean toBoolean(final Object obj, final boolean defaultValue) throws ConnectorException2 { return asBoolean(obj, defaultValue); }
	public java.math.BigDecimal toBigDecimal(final Object obj, final java.math.BigDecimal defaultValue) throws ConnectorException2 { return asDecimal(obj, defaultValue); }
	public float toFloat(final Object obj, final float defaultValue) throws ConnectorException2 { return asFloat(obj, defaultValue); }
	public double toDouble(final Object obj, final double defaultValue) throws ConnectorException2 { return asDouble(obj, defaultValue); }
	public DateValue toDate(final Object obj, final DateValue defaultValue) throws ConnectorException2 { return asDateTime(obj, defaultValue); }
	public String toText(final Object obj, final String defaultValue) throws ConnectorException2 { return asString(obj, defaultValue); }
	/**
	 * Only null gives the default; the empty string still gives null from the static toBytes.
	 */
	public byte[] toBytes(final Object obj, final byte[] defaultValue) throws SQLException { return obj == null ? defaultValue : toBytes(obj); }
	/**
	 * A null object gives the default even when that default is null, while a null default becomes
	 * 0 for unparseable input, so "abc" with a null Long default gives 0.
	 */
	public Long convert(final Object obj, final Long defaultValue) throws ConnectorException2 { return obj == null ? defaultValue : Long.valueOf(asLong(obj, defaultValue == null ? 0L : defaultValue)); }
	public Integer convert(final Object obj, final Integer defaultValue) throws ConnectorException2 { return obj == null ? defaultValue : Integer.valueOf(asInt(obj, defaultValue == null ? 0 : defaultValue)); }
	public Double convert(final Object obj, final Double defaultValue) throws ConnectorException2 { return obj == null ? defaultValue : Double.valueOf(asDouble(obj, defaultValue == null ? 0d : defaultValue)); }
	public Float convert(final Object obj, final Float defaultValue) throws ConnectorException2 { return obj == null ? defaultValue : Float.valueOf(asFloat(obj, defaultValue == null ? 0f : defaultValue)); }
	/**
	 * A null default becomes false for the inner call, so unrecognized text then gives false.
	 */
	public Boolean convert(final Object obj, final Boolean defaultValue) throws ConnectorException2 { return obj == null ? defaultValue : Boolean.valueOf(asBoolean(obj, defaultValue != null && defaultValue)); }
	public java.math.BigDecimal convert(final Object obj, final java.math.BigDecimal defaultValue) throws ConnectorException2 { return asDecimal(obj, defaultValue); }
	public DateValue convert(final Object obj, final DateValue defaultValue) throws ConnectorException2 { return asDateTime(obj, defaultValue); }
	public String convert(final Object obj, final String defaultValue) throws ConnectorException2 { return asString(obj, defaultValue); }
	public Time convertTime(final Object obj, final Time defaultValue) throws ConnectorException2 { return asTime(obj, defaultValue); }
}
