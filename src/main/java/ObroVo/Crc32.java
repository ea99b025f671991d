package ObroVo;

public class Crc32
{
    public static int[] crcTable;
    int crc;

    public Crc32() {
        this.crc = -1;
    }

    public void reset() {
        this.crc = -1;
    }

    public void update(final byte[] array, final int n, final int n2) {
        for (int i = 0; i < n2; ++i) {
            this.crc = Crc32.crcTable[(this.crc ^ array[n + i]) & 0xFF] ^ this.crc >>> 8;
        }
    }

    public void update(final int n) {
        this.crc = (Crc32.crcTable[(this.crc ^ n) & 0xFF] ^ this.crc >>> 8);
    }

    // One table step on a bare register, without the initial and final inversion.
    public static int update(final int crc, final byte b) {
        return Crc32.crcTable[(crc ^ b) & 0xFF] ^ crc >>> 8;
    }

    public int getValue() {
        return this.crc ^ 0xFFFFFFFF;
    }

    // Lookup table for the reflected CRC-32 polynomial 0xEDB88320.
    static {
        Crc32.crcTable = new int[256];
        for (int i = 0; i < 256; ++i) {
            int n = i;
            for (int j = 0; j < 8; ++j) {
                if ((n & 0x1) != 0x0) {
                    n = (n >>> 1 ^ 0xEDB88320);
                }
                else {
                    n >>>= 1;
                }
            }
            Crc32.crcTable[i] = n;
        }
    }
}
