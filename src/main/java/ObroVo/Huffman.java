package ObroVo;

import java.io.ByteArrayOutputStream;

/*
 * Huffman coding of HTTP header strings (RFC 7541, Appendix B), which QPACK uses too: the codes
 * of CodeTable for encoding, a BitTrieDecoder over the same codes for decoding. Symbol 256 is EOS;
 * the padding at the end is fewer than 8 one bits.
 */
final class Huffman
{
	private static final int EOS = 256;
	private static final BitTrieDecoder DECODER = new BitTrieDecoder();

	private Huffman()
	{
	}

	/** The Huffman code of the text (one byte per character, ISO-8859-1), padded with 1 bits. */
	public static byte[] encode(String value)
	{
		byte[] input = ByteUtils.toBytes(value);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int current = 0;
		int bitCount = 0;
		for (int i = 0; i < input.length; i++)
		{
			byte[] bits = CodeTable.codeAt(input[i] & 0xff);
			for (int j = 0; j < bits.length; j++)
			{
				current = (current << 1) | bits[j];
				if (++bitCount == 8)
				{
					out.write(current);
					current = 0;
					bitCount = 0;
				}
			}
		}
		if (bitCount > 0)
			out.write((current << (8 - bitCount)) | (0xff >>> bitCount));
		return out.toByteArray();
	}

	/** Decodes a Huffman coded string. */
	public static String decode(byte[] data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] code = new byte[30];
		int length = 0;
		boolean allOnes = true;
		StringBuffer symbol = new StringBuffer();
		for (int i = 0; i < data.length; i++)
		{
			for (int bit = 7; bit >= 0; bit--)
			{
				code[length++] = (byte) ((data[i] >> bit) & 1);
				allOnes &= code[length - 1] == 1;
				symbol.setLength(0);
				if (DECODER.decode(java.util.Arrays.copyOf(code, length), symbol))
				{
					if (symbol.charAt(0) == EOS)
						throw new AsnException(512, "EOS found in a Huffman coded string");
					out.write(symbol.charAt(0));
					length = 0;
					allOnes = true;
				}
				else if (length == code.length)
					throw new AsnException(512, "Invalid Huffman code");
			}
		}
		if (length > 7 || !allOnes)
			throw new AsnException(512, "Invalid Huffman padding");
		return ByteUtils.fromBytes(out.toByteArray());
	}
}
