package ObroVo;

import java.io.InputStream;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.Locale;

/**
 *
 * Utility class: formats the given value as a string according to its type and the provided flags
 *
 */

public class ValueFormatter2
{
	/**
	 * Hexadecimal character constants
	 */
	private static final char
		HEX_DIGITS[] = { '0', '1' , '2' , '3' , '4' , '5' , '6' , '7' , '8' , '9' , 'a' , 'b' , 'c' , 'd' , 'e' , 'f' };

	/**
	 * Default date formats
	 */
	public static final ParameterValues DEFAULT_FORMATS = new ParameterValues(null, "yyyy-MM-dd HH:mm:ss", null, null);

	/**
	 * The field label.
	 */
	private String name;

	/**
	 * The type code of the value; it selects the date format for plain dates.
	 */
	private int sqlType;

	/**
	 * The scale of the value being formatted.
	 */
	private int scale;

	/**
	 * The value to format.
	 */
	private Object value;
	
	/**
	 * The formats for Date Values
	 */
	private ParameterValues dateFormats = null;
	
	/**
	 * When the value is an InputStream sets the stream length.
	 */
	private int streamLength;
	
	/**
	 * When false, negative integral values are formatted as unsigned.
	 */
	private boolean nullable;

	/**
	 * The direction of the parameter: 1 input (the default), 2 input and output, 4 output, 3 the
	 * return value of a procedure call, written as {? = call ...}.
	 */
	private int direction = 1;

	/**
	 * Constructor
	 *
	 * @param name The field label.
	 * @param value The value to format.
	 */
	public ValueFormatter2(String name, Object value)
	{
		this(name, Types.VARCHAR, 0, value);
	}

	/**
	 * Overloaded constructor
	 * 
	 * @param name
	 * @param sqlType
	 */
	public ValueFormatter2(String name, int sqlType, Object value)
	{
		this(name, sqlType, 0, value);
	}

	/**
	 * Overloaded constructor
	 * 
	 * @param name
	 * @param sqlType
	 * @param scale
	 */
	public ValueFormatter2(String name, int sqlType, int scale, Object value)
	{
		this(name, sqlType, scale, value, true /*nullable*/);
	}

	/**
	 * Overloaded constructor
	 * 
	 * @param name
	 * @param sqlType
	 * @param scale
	 * @param nullable
	 */
	public ValueFormatter2(String name, int sqlType, int scale, Object value, boolean nullable)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.scale = scale;
		this.value = value;
		this.nullable = nullable;
	}
	
	/**
	 * Overloaded constructor
	 * 
	 * @param name
	 * @param sqlType
	 * @param scale
	 * @param value
	 * @param streamLength
	 */
	public ValueFormatter2(String name, int sqlType, int scale, InputStream value, int streamLength)
	{
		this.name = name;
		this.sqlType = sqlType;
		this.scale = scale;
		this.value = value;
		this.streamLength = streamLength;
		this.nullable = true;
	}
	
	/**
	 * Gets the field name
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * Sets the field name
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Gets the type code
	 */
	public int getSqlType()
	{
		return sqlType;
	}
	
	/**
	 * Sets the type code
	 */
	public void setSqlType(int sqlType)
	{
		this.sqlType = sqlType;
	}

	/**
	 * Gets the numeric output scale
	 */
	public int getScale()
	{
		return scale;
	}

	/**
	 * Gets the value
	 */
	public Object getValue()
	{
		return value;
	}
	
	/**
	 * Sets the value
	 */
	public void setValue(Object value)
	{
		this.value = value;
	}
	
	public int getDirection()
	{
		return direction;
	}

	public void setDirection(int direction)
	{
		this.direction = direction;
	}

	/**
	 * Sets the numeric output scale
	 */
	public void setScale(int scale)
	{
		this.scale = scale;
	}

	/**
	 * @param dateFormats the dateFormats to set
	 */
	public void setDateFormats(ParameterValues dateFormats)
	{
		this.dateFormats = dateFormats;
	}

	/**
	 * Formats the given value.
	 *
	 * @return Returns a <b>String</b> representation of the field value according to the flags specified
	 *         when the class was instantiated.
	 */
	public String format()
	{
		return format(Locale.US);
	}

	/**
	 * Formats the given value for the provided locale.
	 *
	 * @return Returns a <b>String</b> representation of the field value according to the flags specified
	 *         when the class was instantiated.
	 */
	public String format(Locale locale)
	{
		if (value == null)
			return null;
		else if (value instanceof String)
			return (String) value;
		
		return formatValue(value, locale, dateFormats, sqlType, nullable);
	}

	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone()
	{
		ValueFormatter2 copy = new ValueFormatter2(name, sqlType, scale, value, nullable);
		copy.dateFormats = dateFormats;
		copy.direction = direction;
		copy.streamLength = streamLength;
		return copy;
	}

	// ---------------------------------------------------------------------------------------------------------
	// Beginning of internal methods
	// ---------------------------------------------------------------------------------------------------------
	private static String formatValue(Object value, Locale locale, ParameterValues dateFormats, int type,
			boolean nullable)
	{
		if (null == value)
		{
			return "";
		}
		
		// Handle the DateValue type
		if (value instanceof DateValue)
		{
			final int y = ((DateValue)value).getKind();

			if (y == DateValue.KIND_TIMESTAMP)
			{
				if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.timestampFormat))
					return ((DateValue)value).format("yyyy-MM-dd HH:mm:ss");
				
				return ((DateValue)value).format(dateFormats.timestampFormat);
			}

			if (y == DateValue.KIND_DATE)
			{
				if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.dateFormat))
					return ((DateValue)value).format("yyyy-MM-dd HH:mm:ss");
				
				return ((DateValue)value).format(dateFormats.dateFormat);
			}
			
			if (y == DateValue.KIND_TIME)
			{
				if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.timeFormat))
					return ((DateValue)value).format("yyyy-MM-dd HH:mm:ss");
				
				return ((DateValue)value).format(dateFormats.timeFormat);
			}
		}
		
		// Handle the DatePartValue Type
		if (value instanceof DatePartValue)
		{
			if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.dateFormat))
				return ((DatePartValue)value).format("yyyy-MM-dd HH:mm:ss");
			
			return ((DatePartValue)value).format(dateFormats.dateFormat);
		}
		
		// Handle the TimePartValue Type
		if (value instanceof TimePartValue)
		{
			TimePartValue.FormatOptions options = TimePartValue.createOptions();
			
			if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.timeFormat))
				options.pattern = "yyyy-MM-dd HH:mm:ss";
			else
				options.pattern = dateFormats.timeFormat;
			
			return ((TimePartValue)value).format(options);
		}
		
		// Handle the SQL DateTime types
		if (value instanceof Date)
		{
			SimpleDateFormat sdf = null;

            if (value instanceof Time)
            {
    			if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.timeFormat))
    				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			else
    				sdf = new SimpleDateFormat(dateFormats.timeFormat);
            }
            else if (value instanceof java.sql.Date)
            {
    			if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.dateFormat))
    				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			else
    				sdf = new SimpleDateFormat(dateFormats.dateFormat);
            }
            else if (value instanceof Timestamp)
            {
    			if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.timestampFormat))
    				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    			else
    				sdf = new SimpleDateFormat(dateFormats.timestampFormat);
            }
            else if (value instanceof Date)
            {
                if (Types.TIMESTAMP == type)
                {
        			if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.timestampFormat))
        				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        			else
        				sdf = new SimpleDateFormat(dateFormats.timestampFormat);
                }
                else if (Types.DATE == type)
                {
        			if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.dateFormat))
        				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        			else
        				sdf = new SimpleDateFormat(dateFormats.dateFormat);
                }
                else if (Types.TIME == type)
                {
        			if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.timeFormat))
        				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        			else
        				sdf = new SimpleDateFormat(dateFormats.timeFormat);
                }
                else
                {
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            	}
            }

			return sdf.format((Date)value);
		}
		
		// Handle the Java Time type
		if (value instanceof LocalDateTime)
		{
			if (dateFormats == null || StringUtils.isNullOrEmpty(dateFormats.timestampFormat))
				return DateTimeUtils.format((LocalDateTime)value, "yyyy-MM-dd HH:mm:ss");

			return DateTimeUtils.format((LocalDateTime)value, dateFormats.timestampFormat);
		}

		if (value instanceof InputStream)
		{
			try {
				return toHex((InputStream)value);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
		
		if (value instanceof byte [])
			return toHex((byte [])value);
		
		// Negative integral values are formatted as unsigned when the value is not nullable

		if (!nullable)
		{
			if (value instanceof Byte && ((Byte)value).byteValue() < 0)
				value = ((Byte)value).byteValue() & 0xFF;
			else if (value instanceof Short && ((Short)value).shortValue() < 0)
				value = ((Short)value).shortValue() & 0xFFFF;
			else if (value instanceof Integer && ((Integer)value).intValue() < 0)
				value = ((Integer)value).intValue() & 0xFFFFFFFFl;
			else if (value instanceof Long && ((Long)value) < 0)
				value = BigInteger.valueOf(Long.MAX_VALUE).add(BigInteger.valueOf((Long)value + Long.MAX_VALUE + 1l)).add(BigInteger.valueOf(1l)).toString();
		}
		
		return value.toString();
	}
	
	private static String toHex(InputStream ins) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		byte [] bytes = new byte[1024];
		int read, x;

	    while((read = ins.read(bytes, 0 /*off*/, bytes.length)) > 0)
		{
			for (x = 0; x < read; ++x)
			{			
				sb.append(HEX_DIGITS[(bytes[x] & 0xF0) >> 4]);
				sb.append(HEX_DIGITS[(bytes[x] & 0x0F)]);
			}
		}
		
		return sb.toString();
	}

	private static String toHex(byte [] ba)
	{
		if (null == ba)
			return "";
		
		StringBuilder sb = new StringBuilder();
		
		for (int x = 0; x < ba.length; ++x)
		{			
			sb.append(HEX_DIGITS[(ba[x] & 0xF0) >> 4]);
			sb.append(HEX_DIGITS[(ba[x] & 0x0F)]);
		}
		
		return sb.toString();
	}
}
