package ObroVo;

public class IdeaCipher {

	// Convert a BigEndian encoded byte array into an "unsigned" short value
	private static short readShort(byte[] in, int i) {
		return (short) (((in[i] << 8) & 0xff00) | (in[i + 1] & 0x00ff));
	}

	// Convert a BigEndian encoded short value into an "unsigned" array
	private static void writeShort(short in, byte[] out, int i) {
		out[i] = (byte) (in >>> 8);
		out[i + 1] = (byte) in;
	}

	/**
	 * Generate the IDEA encryption subkeys from a user key. For decryption, use the invertKey method instead.
	 */
	static void expandKey(byte[] userKey, short[] key) {

		int i;

		for (i = 0; i < key.length; i++) {
			if (i < (userKey.length / 2)) {
				// Can read directly from userKey
				key[i] = readShort(userKey, i * 2);
			} else {
				// This is from part of another 16-bit rotation
				int a = (key[((i + 1) % 8 != 0 ? i - 7 : i - 15)] & 0xffff) << 9;
				int b = (key[((i + 2) % 8 < 2 ? i - 14 : i - 6)] & 0xffff) >>> 7;
				key[i] = (short) ((a | b) & 0xffff);
			}
		}
	}

	/**
	 * This method calculates the decryption subkeys from the user key. The decryption subkeys, unlike the encryption subkeys, require that a non-linear
	 * function be applied to the subkey values: namely, multiplicative inverse or additive inverse, or both. The decryption subkeys are derived from the
	 * encryption subkeys in reverse order, rather than calculated directly from the user key.
	 */
	static void invertKey(byte[] userKey, short[] key) {
		short[] temp = new short[52];
		expandKey(userKey, temp);
		int j = 0;

		key[48] = mulInverse(temp[j++]);
		key[49] = (short) (-temp[j++] & 0xffff);
		key[50] = (short) (-temp[j++] & 0xffff);
		key[51] = mulInverse(temp[j++]);
		for (int i = 42; i >= 0; i -= 6) {
			key[i + 4] = temp[j++];
			key[i + 5] = temp[j++];
			key[i + 0] = mulInverse(temp[j++]);
			if (i > 0) {
				key[i + 2] = (short) (-temp[j++] & 0xffff);
				key[i + 1] = (short) (-temp[j++] & 0xffff);
			} else {
				key[1] = (short) (-temp[j++] & 0xffff);
				key[2] = (short) (-temp[j++] & 0xffff);
			}
			key[i + 3] = mulInverse(temp[j++]);
		}
	}

	/**
	 * The IDEA Cipher Block algorithm.
	 */
	static void cipherBlock(byte[] block, short[] key) {
		int subkeyIdx = 0;
		short x1 = readShort(block, 0);
		short x2 = readShort(block, 2);
		short x3 = readShort(block, 4);
		short x4 = readShort(block, 6);

		for (int round = 8; round > 0; round--) {
			short s1 = mulModulo(x1, key[subkeyIdx++]);
			short s2 = (short) ((x2 + key[subkeyIdx++]) & 0xffff);
			short s3 = (short) ((x3 + key[subkeyIdx++]) & 0xffff);
			short s4 = mulModulo(x4, key[subkeyIdx++]);
			short s5 = mulModulo((short) (s1 ^ s3), key[subkeyIdx++]);
			short s6 = mulModulo((short) ((s5 + (s2 ^ s4)) & 0xffff), key[subkeyIdx++]);
			short s7 = (short) ((s5 + s6) & 0xffff);
			x1 = (short) (s1 ^ s6);
			x4 = (short) (s4 ^ s7);
			short s8 = (short) (s7 ^ s2);
			x2 = (short) (s3 ^ s6);
			x3 = s8;
		}
		short s1x = mulModulo(x1, key[subkeyIdx++]);
		short s2x = (short) ((x3 + key[subkeyIdx++]) & 0xffff);
		short s3x = (short) ((x2 + key[subkeyIdx++]) & 0xffff);
		short s4x = mulModulo(x4, key[subkeyIdx]);

		writeShort(s1x, block, 0);
		writeShort(s2x, block, 2);
		writeShort(s3x, block, 4);
		writeShort(s4x, block, 6);
	}

	/**
	 * Multiplication modulo 65537 (2**16 + 1), where 0 stands for 65536.
	 */
	private static short mulModulo(short aa, short bb) {

		aa = (short) ((aa & 0xffff) - 1);
		bb = (short) ((bb & 0xffff) - 1);
		int b = ((aa & 0xffff) * (bb & 0xffff)) + (aa & 0xffff) + (bb & 0xffff) + 1;

		short b0 = (short) (b & 0xffff);
		short b1 = (short) ((b >>> 16) & 0xffff);

		return (short) (((b0 & 0xffff) - (b1 & 0xffff) + ((b0 & 0xffff) <= (b1 & 0xffff) ? 1 : 0)) & 0xffff);
	}

	/**
	 * Multiplicative inverse modulo 65537 (2**16 + 1).
	 */
	private static short mulInverse(short a) {

		int r0 = 65537; // Modulus (2**16)+1 to cover the range
		int r1 = a & 0xffff;
		int r2, q;

		int t0 = 0;
		int t1 = 1;
		int t2;

		if (r1 <= 1) {
			return a;
		}
		while (true) {

			r2 = r0 % r1;
			q = r0 / r1;
			if (r2 == 0) {
				if (t1 < 0) {
					t1 += 65537;
				}

				return (short) (t1 & 0xffff);
			}
			r0 = r1;
			r1 = r2;
			t2 = t0 - (q * t1);
			t0 = t1;
			t1 = t2;
		}
	}
}
