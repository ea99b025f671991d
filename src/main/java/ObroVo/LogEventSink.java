/*
 * Logging callback interface with eight methods covering entries, levels, plain and coded text,
 * records, messages, counts and timed data blocks.
 */
package ObroVo;

public interface LogEventSink
{
   void logEntry(final String host, final int port, final String operation);

	
	void logLevel(final int level);

	
	void logText(final int host, final String text);

	
	void logCoded(final int level, final String message);

	void logRecord(final byte[] method, final String statement, final String uri, final String protocol, final boolean[] outerHtml);
	void logMessage(final String event);
	
	void logCount(final int count);
	
	void logBlock(final int level, final long time, final int length, final byte[] data);
}
