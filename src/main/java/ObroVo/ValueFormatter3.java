package ObroVo;

public interface ValueFormatter3 {
	
	/**
	 * Formats the string representation of a value.
	 * 
	 * @param context a valid formatter context
	 * @param value the value strings
	 * @throws ConnectorException2
	 */
	public String formatValue(ConnectionProperties2 context, String[] value) throws ConnectorException2;
}
