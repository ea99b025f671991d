/*
 * Block cipher over 8-byte blocks that applies IdeaCipher.cipherBlock to each block, using 52
 * subkeys derived from the key in the constructor.
 */
package ObroVo;

class IdeaCipherStream extends BlockCipher
{
    private short[] subkeys;

    IdeaCipherStream(byte[] key, byte[] iv, int cipherMode, int paddingMode, int flags)
    {
        super(iv, 8, 8, cipherMode, paddingMode, flags);
        subkeys = new short[52];

        // Modes 3 and 4 use the expanded key schedule; every other mode uses the inverted one.
        if (this.mode != 4 && this.mode != 3)
        {
            IdeaCipher.invertKey(key, subkeys);
        }
        else
        {
            IdeaCipher.expandKey(key, subkeys);
        }

        this.initialized = true;
        this.ready = true;
        this.decrypting = true;
    }


    @Override
    protected void processBlock() throws Exception
    {
        IdeaCipher.cipherBlock(block, subkeys);
    }
}
