package ObroVo;

class ShuffleTransform implements ByteTransform
{
    byte[] table;
    int offset;

    public ShuffleTransform() {
        this.offset = 1;
        this.table = new byte[256];
    }

    private void clearTable() {
        for (int i = 0; i < 256; ++i) {
            this.table[i] = 0;
        }
    }

    @Override
    public void reset() {
        this.clearTable();
    }

    @Override
    public int process(final byte[] array, final int n, final boolean b) {
        if (b) {
            unshuffleBlock(this.table, this.offset, array, n);
        }
        else {
            shuffleBlock(this.table, this.offset, array, n);
        }
        return n;
    }

    @Override
    public void setKey(final byte[] array) {
        if (array != null && array.length > 0) {
            this.offset = 1 + array[0];
        }
    }

    // Subtracts the byte seen n positions earlier; the last n input bytes are carried over in array.
    private static void unshuffleBlock(final byte[] array, final int n, final byte[] array2, final int n2) {
        final byte[] array3 = new byte[256];
        copyBytes(array3, 0, array, 0, n);
        int i = 0;
        int n3 = 0;
        while (i < n2) {
            n3 = 0;
            while (n3 < n && i < n2) {
                final byte b = array2[i];
                array2[i] = (byte)(b - array3[n3]);
                array3[n3] = b;
                ++i;
                ++n3;
            }
        }
        if (n3 == n) {
            n3 = 0;
        }
        copyBytes(array, 0, array3, n3, n - n3);
        copyBytes(array, n - n3, array3, 0, n3);
    }

    private static void copyBytes(final byte[] array, final int n, final byte[] array2, final int n2, final int n3) {
        for (int i = 0; i < n3; ++i) {
            array[n + i] = array2[n2 + i];
        }
    }

    // Adds the output byte produced n positions earlier; the last n output bytes are carried over in array.
    private static void shuffleBlock(final byte[] array, final int n, final byte[] array2, final int n2) {
        final byte[] array3 = new byte[256];
        int n3 = 0;
        copyBytes(array3, 0, array, 0, n);
        int i = 0;
        while (i < n2) {
            n3 = 0;
            while (n3 < n && i < n2) {
                array3[n3] = array2[i] = (byte)(array3[n3] + array2[i] & 0xFF);
                ++i;
                ++n3;
            }
        }
        if (n3 == n) {
            n3 = 0;
        }
        copyBytes(array, 0, array3, n3, n - n3);
        copyBytes(array, n - n3, array3, 0, n3);
    }
}
