package ObroVo;

/**
 * How a NULL value is held in a row of string cells: as a null reference (NULL_REFERENCE), or as
 * the EmptyValue marker (NULL_MARKER), which keeps a given NULL apart from a cell that was not
 * given at all. The session store reads the marker as NULL.
 */
class NullValueSupport
{
	public static final int NULL_REFERENCE = 1;
	public static final int NULL_MARKER = 2;

	/** NULL_MARKER for a connection whose rows go through its session store, else the default. */
	public static int getNullType(CoreConnection connection, int defaultType)
	{
		return connection != null && connection.getSessionStore() != null ? NULL_MARKER : defaultType;
	}

	public static Object toValue(Object value, int nullType)
	{
		if (value != null)
		{
			return value;
		}
		return nullType == NULL_MARKER ? EmptyValue.VALUE : null;
	}
}
