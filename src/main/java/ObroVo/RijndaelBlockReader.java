/*
 * Runs a block transform over 16-byte blocks for BlockCipher in chained mode with an IV. It
 * uses a key schedule and lookup tables expanded from the key once, in the constructor, and reused
 * for every block.
 */
package ObroVo;

class RijndaelBlockReader extends BlockCipher {

    private int[] keySchedule;
    private int[] tables;

    RijndaelBlockReader(byte[] key, byte[] initializationVector, int walletSize, int payloadSize, int offset) {

        super(initializationVector, 16, 16, walletSize, payloadSize, offset);
        this.keySchedule = new int[40];
        this.tables = new int[1024];
        BlockCipherEngine.expandKey(key, this.keySchedule, this.tables);
        this.ready = true;
        this.initialized = true;

    }

    @Override
    protected void processBlock() throws Exception {
        BlockCipherEngine.process(this.block, this.keySchedule, this.tables);
    }

}
