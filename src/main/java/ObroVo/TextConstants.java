/*
 * Shared byte, char and string constants for line endings and whitespace, plus values read from
 * system properties once when the class loads.
 */
package ObroVo;

import java.io.File;

public class TextConstants
{
	public static final byte[] EMPTY_BYTES = new byte[0];

	public static final char[] EMPTY_CHARS = new char[0];

	public static final byte[] CR = { 0xd };

	public static final byte[] LF = { 0xa };

	public static final byte[] SPACE = { 0x20 };

	public static final byte[] TAB= {  0x9  };

	public static final byte[] CRLF={0xd, 0xa};

	public static final byte[] DOUBLE_CRLF = { 0xd, 0xa, 0xd, 0xa };
	
	public final static String FILE_SEPARATOR = File.separator;

	/**
	 * Falls back to CRLF when the line.separator property is absent.
	 */
	public final static String LINE_SEPARATOR = lineSeparator();
	
	/**
	 * Relies on LINE_SEPARATOR being set above it, since static initializers run in textual order.
	 */
	public static final byte[] LINE_SEPARATOR_BYTES = StringUtils.toBytes(LINE_SEPARATOR);

	public final static String JAVA_VERSION_TAG = javaVersionTag();

	public static String lineSeparator()
	{
		return System.getProperty("line.separator", "\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public static String javaVersionTag()
	{
		String version = System.getProperty("java.version", "1.1"); //$NON-NLS-1$ //$NON-NLS-2$
		int dot = version.indexOf("."); //$NON-NLS-1$
		// Drops everything through the first dot, so "1.8.0" gives "JDK8.0"; with no dot, indexOf
		// returns -1 and "11" gives "JDK11".
		String tag = "JDK" + version.substring(dot + 1); //$NON-NLS-1$
		return tag;
	}
}
