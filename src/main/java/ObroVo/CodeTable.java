/*
 * The static Huffman code of HPACK and QPACK header strings (RFC 7541, Appendix B): 256 byte
 * values and EOS (256). The code is canonical, so only the length of each code is stored; the
 * codes are numbered in order of length, and of symbol within one length. codeAt returns the bits
 * of a code, most significant first, one byte (0 or 1) a bit.
 */
package ObroVo;

class CodeTable {

    private static final byte[] LENGTHS = {
        13, 23, 28, 28, 28, 28, 28, 28, 28, 24, 30, 28, 28, 30, 28, 28, 28, 28, 28, 28, 28, 28, 30, 28, 28, 28, 28, 28, 28, 28, 28, 28,
        6, 10, 10, 12, 13, 6, 8, 11, 10, 10, 8, 11, 8, 6, 6, 6, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 7, 8, 15, 6, 12, 10,
        13, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 8, 13, 19, 13, 14, 6,
        15, 5, 6, 5, 6, 5, 6, 6, 6, 5, 7, 7, 6, 6, 6, 5, 6, 7, 6, 5, 5, 6, 7, 7, 7, 7, 7, 15, 11, 14, 13, 28,
        20, 22, 20, 20, 22, 22, 22, 23, 22, 23, 23, 23, 23, 23, 24, 23, 24, 24, 22, 23, 24, 23, 23, 23, 23, 21, 22, 23, 22, 23, 23, 24,
        22, 21, 20, 22, 22, 23, 23, 21, 23, 22, 22, 24, 21, 22, 23, 23, 21, 21, 22, 21, 23, 22, 23, 23, 20, 22, 22, 22, 23, 22, 22, 23,
        26, 26, 20, 19, 22, 23, 22, 25, 26, 26, 26, 27, 27, 26, 24, 25, 19, 21, 26, 27, 27, 26, 27, 24, 21, 21, 26, 26, 28, 27, 27, 27,
        20, 24, 20, 21, 22, 21, 21, 23, 22, 22, 25, 25, 24, 24, 26, 23, 26, 27, 26, 26, 27, 27, 27, 27, 27, 28, 27, 27, 27, 27, 27, 26,
        30
    };

    private static final int[] CODES = new int[LENGTHS.length];

    static {
        int code = 0;
        for (int len = 1; len <= 30; len++) {
            for (int i = 0; i < LENGTHS.length; i++)
                if (LENGTHS[i] == len)
                    CODES[i] = code++;
            code <<= 1;
        }
    }

    static int count() {
        return LENGTHS.length;
    }

    static byte[] codeAt(int index) {
        byte[] bits = new byte[LENGTHS[index]];
        for (int i = 0; i < bits.length; i++)
            bits[i] = (byte) ((CODES[index] >>> (bits.length - 1 - i)) & 1);
        return bits;
    }

    static char symbolAt(int index) {
        return (char) index;
    }
}
