package ObroVo;

import java.io.ByteArrayOutputStream;

/*
 * The Huffman code of HTTP header strings (RFC 7541, Appendix B), which QPACK uses too. The code
 * is canonical: codes of one length are consecutive and follow the symbol order, so the table
 * below holds only each symbol's code length (symbol 256 is EOS) and the codes are built from it.
 */
final class Huffman
{
	private static final byte[] LENGTHS = {
		13, 23, 28, 28, 28, 28, 28, 28, 28, 24, 30, 28, 28, 30, 28, 28,
		28, 28, 28, 28, 28, 28, 30, 28, 28, 28, 28, 28, 28, 28, 28, 28,
		6, 10, 10, 12, 13, 6, 8, 11, 10, 10, 8, 11, 8, 6, 6, 6,
		5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 7, 8, 15, 6, 12, 10,
		13, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
		7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 8, 13, 19, 13, 14, 6,
		15, 5, 6, 5, 6, 5, 6, 6, 6, 5, 7, 7, 6, 6, 6, 5,
		6, 7, 6, 5, 5, 6, 7, 7, 7, 7, 7, 15, 11, 14, 13, 28,
		20, 22, 20, 20, 22, 22, 22, 23, 22, 23, 23, 23, 23, 23, 24, 23,
		24, 24, 22, 23, 24, 23, 23, 23, 23, 21, 22, 23, 22, 23, 23, 24,
		22, 21, 20, 22, 22, 23, 23, 21, 23, 22, 22, 24, 21, 22, 23, 23,
		21, 21, 22, 21, 23, 22, 23, 23, 20, 22, 22, 22, 23, 22, 22, 23,
		26, 26, 20, 19, 22, 23, 22, 25, 26, 26, 26, 27, 27, 26, 24, 25,
		19, 21, 26, 27, 27, 26, 27, 24, 21, 21, 26, 26, 28, 27, 27, 27,
		20, 24, 20, 21, 22, 21, 21, 23, 22, 22, 25, 25, 24, 24, 26, 23,
		26, 27, 26, 26, 27, 27, 27, 27, 27, 28, 27, 27, 27, 27, 27, 26,
		30,
	};

	private static final int EOS = 256;
	private static final int MAX_LENGTH = 30;

	// code of each symbol; per length: the first code, the number of codes, where its symbols start in SORTED
	private static final int[] CODES = new int[257];
	private static final int[] FIRST_CODE = new int[MAX_LENGTH + 1];
	private static final int[] COUNT = new int[MAX_LENGTH + 1];
	private static final int[] OFFSET = new int[MAX_LENGTH + 1];
	private static final int[] SORTED = new int[257];

	static
	{
		int code = 0;
		int n = 0;
		for (int length = 1; length <= MAX_LENGTH; length++)
		{
			FIRST_CODE[length] = code;
			OFFSET[length] = n;
			for (int symbol = 0; symbol <= EOS; symbol++)
			{
				if (LENGTHS[symbol] == length)
				{
					CODES[symbol] = code++;
					SORTED[n++] = symbol;
					COUNT[length]++;
				}
			}
			code <<= 1;
		}
	}

	private Huffman()
	{
	}

	/** The Huffman code of the text (one byte per character, ISO-8859-1), padded with 1 bits. */
	public static byte[] encode(String value)
	{
		byte[] input = ByteUtils.toBytes(value);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long bits = 0;
		int bitCount = 0;
		for (int i = 0; i < input.length; i++)
		{
			int symbol = input[i] & 0xff;
			bits = (bits << LENGTHS[symbol]) | CODES[symbol];
			bitCount += LENGTHS[symbol];
			while (bitCount >= 8)
			{
				bitCount -= 8;
				out.write((int) (bits >>> bitCount) & 0xff);
			}
		}
		if (bitCount > 0)
		{
			// the padding is the most significant bits of EOS: all ones
			out.write((int) ((bits << (8 - bitCount)) | (0xff >>> bitCount)) & 0xff);
		}
		return out.toByteArray();
	}

	/** Decodes a Huffman coded string; the padding must be fewer than 8 bits, all ones. */
	public static String decode(byte[] data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int code = 0;
		int length = 0;
		for (int i = 0; i < data.length; i++)
		{
			for (int bit = 7; bit >= 0; bit--)
			{
				code = (code << 1) | ((data[i] >> bit) & 1);
				length++;
				int index = code - FIRST_CODE[length];
				if (index >= 0 && index < COUNT[length])
				{
					int symbol = SORTED[OFFSET[length] + index];
					if (symbol == EOS)
						throw new AsnException(512, "EOS found in a Huffman coded string");
					out.write(symbol);
					code = 0;
					length = 0;
				}
				else if (length >= MAX_LENGTH)
					throw new AsnException(512, "Invalid Huffman code");
			}
		}
		if (length > 7 || code != (1 << length) - 1)
			throw new AsnException(512, "Invalid Huffman padding");
		return ByteUtils.fromBytes(out.toByteArray());
	}
}
