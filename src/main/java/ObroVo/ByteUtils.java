package ObroVo;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/*
 * Byte helpers of the QUIC and HTTP/3 code: text as one byte per character (ISO-8859-1, the way
 * header fields travel), lower-case hexadecimal and random numbers.
 */
final class ByteUtils
{
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private ByteUtils()
	{
	}

	public static byte[] toBytes(String value)
	{
		return value == null ? ByteConstants.EMPTY : value.getBytes(StandardCharsets.ISO_8859_1);
	}

	public static String fromBytes(byte[] data)
	{
		return data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
	}

	/** A random number from 0 up to, not including, bound. */
	public static int randomInt(int bound)
	{
		return RANDOM.nextInt(bound);
	}

	public static String toHex(byte[] data)
	{
		if (data == null)
			return "";
		char[] text = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			text[2 * i] = HEX[(data[i] >> 4) & 0xf];
			text[2 * i + 1] = HEX[data[i] & 0xf];
		}
		return new String(text);
	}
}
