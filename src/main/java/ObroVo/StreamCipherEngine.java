/*
 * Block cipher whose per-block work is delegated to CipherCore, using a key schedule and counter
 * expanded from the key. expandKey also sets the round count, and the constructor leaves the
 * engine initialized, ready and in decrypting mode.
 */
package ObroVo;

class StreamCipherEngine extends BlockCipher
{
  private int[] keySchedule = new int[16];
  private byte[] counter = new byte[16];
  private int rounds = 16;

  StreamCipherEngine(byte[] key, byte[] data, int offset, int length, int mode)
  {
    super(data, 8, 8, offset, length, mode);
    this.rounds = CipherCore.expandKey(key, this.keySchedule, this.counter);
    this.initialized = true;
    this.ready = true;
    this.decrypting = true;
  }

  @Override
  protected void processBlock()
    throws Exception
  {
    CipherCore.processBlock(this.block, this.keySchedule, this.counter, this.rounds);
  }
}
