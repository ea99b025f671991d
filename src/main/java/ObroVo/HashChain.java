/*
 * Hash heads for MatchFinder: for the bytes at a position it hashes the first 2, 3 and 4 bytes
 * into three tables, each holding the last position seen with that hash. update computes the
 * hashes, getDelta, getAltDelta and getHead return the positions stored for the 2-, 3- and 4-byte
 * hash, setPosition stores a position under all three, and shift rebases the stored positions.
 */
package ObroVo;

final class HashChain {

    private static final int HASH_2_SIZE = 1 << 10;
    private static final int HASH_3_SIZE = 1 << 16;

    private final int[] hash2Table = new int[HASH_2_SIZE];
    private final int[] hash3Table = new int[HASH_3_SIZE];
    private final int[] hash4Table;
    private final int hash4Mask;

    private int hash2Value;
    private int hash3Value;
    private int hash4Value;

    HashChain(int dictionarySize) {
        // The 4-byte table gets about half the dictionary size, as a power of two of at least
        // 64 Ki entries and at most 16 Mi.
        int size = dictionarySize - 1;
        size |= size >>> 1;
        size |= size >>> 2;
        size |= size >>> 4;
        size |= size >>> 8;
        size >>>= 1;
        size |= 0xFFFF;
        if (size > (1 << 24)) {
            size >>>= 1;
        }
        hash4Mask = size;
        hash4Table = new int[size + 1];
    }

    void update(byte[] buffer, int offset) {
        int temp = Crc32.crcTable[buffer[offset] & 0xFF] ^ (buffer[offset + 1] & 0xFF);
        hash2Value = temp & (HASH_2_SIZE - 1);
        temp ^= (buffer[offset + 2] & 0xFF) << 8;
        hash3Value = temp & (HASH_3_SIZE - 1);
        temp ^= Crc32.crcTable[buffer[offset + 3] & 0xFF] << 5;
        hash4Value = temp & hash4Mask;
    }

    int getDelta() {
        return hash2Table[hash2Value];
    }

    int getAltDelta() {
        return hash3Table[hash3Value];
    }

    int getHead() {
        return hash4Table[hash4Value];
    }

    void setPosition(int position) {
        hash2Table[hash2Value] = position;
        hash3Table[hash3Value] = position;
        hash4Table[hash4Value] = position;
    }

    void shift(int offset) {
        MatchFinderBase.normalizeTable(hash2Table, offset);
        MatchFinderBase.normalizeTable(hash3Table, offset);
        MatchFinderBase.normalizeTable(hash4Table, offset);
    }
}
