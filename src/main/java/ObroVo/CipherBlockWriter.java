/*
 * Feeds 64-byte blocks from BlockCipher through a stream cipher in counter mode. The cipher is
 * set up from key, nonce and counter in the constructor. reinitialize can reset it to new ones,
 * and processBlock then transforms each block.
 */
package ObroVo;

class CipherBlockWriter extends BlockCipher {

    private StreamCipher cipher;

    CipherBlockWriter(byte[] key, byte[] nonce, int walletSize, int payloadSize, long counter)
    {
        super(nonce, 64, 64, walletSize, payloadSize, 64);
        this.cipher = new StreamCipher();
        this.cipher.initialize(key, nonce, counter);
        this.counterMode = true;
        this.ready = true;
        this.initialized = true;
    }

    public void reinitialize(byte[] Key, byte[] Nonce, long Counter)
    {
        this.cipher.reset();
        this.cipher.initialize(Key, Nonce, Counter);
    }

    @Override
    protected void processBlock() throws Exception
    {
        this.cipher.transform(this.block);
    }

}
