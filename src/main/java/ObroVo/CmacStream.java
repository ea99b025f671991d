/*
 * Encrypts or decrypts 16-byte blocks with AES in a tweaked mode: each block is XORed with a
 * tweak, run through the cipher, XORed again, and the tweak is then doubled in GF(2^128). The key
 * is split in half: the first half keys the data cipher and the second encrypts the counter to
 * form the starting tweak. Every segmentSize bytes the counter advances and a fresh tweak is
 * derived. The tweak persists in offsetBlock across calls, and a trailing partial block on the
 * decompress path is handled by ciphertext stealing.
 */
package ObroVo;

class CmacStream implements CryptoTransform
{
  private int[] encKeys;
  private int rounds;
  private int[] decKeys;
  /**
   * Current tweak, created on first use; after that, setCounter only takes effect at the next
   * segment boundary, since generateOffset runs only then.
   */
  private byte[] offsetBlock;
  long counter;
  private boolean encrypting;
  protected byte[] workBlock;
  /**
   * Bytes per tweak segment, default 512, which is 32 blocks. Values below 16 make segmentSize/16
   * zero, and the modulo in processBlocks then throws ArithmeticException.
   */
  public int segmentSize;
  
  CmacStream(final byte[] key, final boolean encrypting)
  {
    this.encKeys = new int[64];
    this.rounds = 10;
    this.decKeys = null;
    this.offsetBlock = null;
    this.workBlock = null;
    this.segmentSize = 512;
    this.encrypting = encrypting;
    // A 32-byte key gives two 16-byte halves. rounds comes from the first half and is reused for
    // the tweak cipher, so both halves must have the same length.
    final int keysize = key.length / 2;
    this.decKeys = new int[64];
    final int[] rkBuf = new int[64];
    this.workBlock = new byte[16];
    // The direction decides which output of expandKey lands in encKeys, so cipherBlock can use the
    // same array whether it encrypts or decrypts.
    if (encrypting)
    {
      this.rounds = AesCore.expandKey(key, 0, keysize, this.encKeys, rkBuf);
    }
    else
    {
      this.rounds = AesCore.expandKey(key, 0, keysize, rkBuf, this.encKeys);
    }
    AesCore.expandKey(key, keysize, keysize, this.decKeys, rkBuf);
  }
  
  @Override
  public boolean isFinished()
  {
    return true;
  }
  
  @Override
  public int getMinInputSize()
  {
    return 16;
  }
  
  @Override
  public int getMinOutputSize()
  {
    return 16;
  }
  
  @Override
  public int compress(final byte[] in, final int inOff, final int count, final byte[] out, final int outOff) throws Exception
  {
    // Only whole blocks are processed: count 40 processes and returns 32, leaving 8 bytes to the
    // caller. A count below 16 yields 0 and nothing is done.
    final int num = count / 16 * 16;
    this.processBlocks(in, inOff, num, out, outOff, false);
    return num;
  }
  
  @Override
  public byte[] decompress(final byte[] msg, final int offset, final int count) throws Exception
  {
    // The output is as long as the input, because this path passes true and so accepts a partial
    // trailing block.
    final byte[] plain = new byte[count];
    this.processBlocks(msg, offset, count, plain, 0, true);
    return plain;
  }
  
  public void setCounter(final long counter)
  {
    this.counter = counter;
  }
  
  public void setSegmentSize(final int size)
  {
    this.segmentSize = size;
  }
  
  // Derives the tweak block from the current counter.
  private void generateOffset()
  {
    StringUtil.writeLong(this.counter, this.offsetBlock, 0, 16);
    // Uses the schedule of the second key half, not the data key.
    AesCore.encryptBlock(this.offsetBlock, this.decKeys, this.rounds);
  }
  
  // Multiplies the tweak block by x in GF(2^128).
  private void doubleBlock()
  {
    // Byte 0 is the lowest byte: each byte's top bit carries into the next byte, and a carry out
    // of byte 15 folds back into byte 0 as 0x87. A block whose only set byte is byte 15 = 0x80
    // becomes byte 0 = 0x87 with all other bytes zero.
    int carry = 0;
    int nextCarry = 0;
    for (int i = 0; i < 16; ++i)
    {
      nextCarry = (this.offsetBlock[i] >> 7 & 0x1);
      this.offsetBlock[i] = (byte)((this.offsetBlock[i] << 1) + carry & 0xFF);
      carry = nextCarry;
    }
    if (nextCarry != 0)
    {
      final byte[] offsetBlock = this.offsetBlock;
      final int n = 0;
      offsetBlock[n] ^= (byte)135;
    }
  }
  
  private void cipherBlock()
  {
    // The direction comes from the constructor, not from the decrypt argument of processBlocks.
    if (this.encrypting)
    {
      AesCore.encryptBlock(this.workBlock, this.encKeys, this.rounds);
    }
    else
    {
      AesCore.decryptBlock(this.workBlock, this.encKeys, this.rounds);
    }
  }
  
  private void processBlocks(final byte[] in, int inPos, final int count, final byte[] out, int outPos, final boolean decrypt) throws CryptoException
  {
    if (count == 0)
    {
      return;
    }
    // Inputs of 1 to 15 bytes throw, since stealing needs at least one whole block.
    if (count < 16)
    {
      throw new CryptoException("Invalid Input.");
    }
    final int num = count / 16;
    final int mod = count % 16;
    // Partial tails are accepted only when decrypt is true.
    if (!decrypt && mod > 0)
    {
      throw new CryptoException("Invalid Input.");
    }
    // With a partial tail the last whole block is left for the stealing step: count 40 gives num
    // 2, mod 8 and j 1.
    final int j = (mod == 0) ? num : (num - 1);
    if (this.offsetBlock == null)
    {
      this.offsetBlock = new byte[16];
      this.generateOffset();
    }
    int i = 0;
    int rem = count;
    while (i < j && rem > 0)
    {
      System.arraycopy(in, inPos, this.workBlock, 0, 16);
      inPos += 16;
      // The counter advances before block i when i is a nonzero multiple of segmentSize/16, which
      // is 32 by default, so block 32 starts a new segment with a fresh tweak.
      if (i % (this.segmentSize / 16) == 0 && i != 0)
      {
        final CmacStream cmacStream = this;
        ++cmacStream.counter;
        this.generateOffset();
      }
      for (int k = 0; k < 16; ++k)
      {
        final byte[] workBlock = this.workBlock;
        final int n = k;
        workBlock[n] ^= this.offsetBlock[k];
      }
      this.cipherBlock();
      for (int k = 0; k < 16; ++k)
      {
        final byte[] workBlock2 = this.workBlock;
        final int n2 = k;
        workBlock2[n2] ^= this.offsetBlock[k];
      }
      this.doubleBlock();
      System.arraycopy(this.workBlock, 0, out, outPos, 16);
      outPos += 16;
      rem -= 16;
      ++i;
    }
    // Also advances when the call stops exactly on a segment boundary, because the next call
    // restarts i at 0 and the check in the loop skips i = 0; the stealing step then uses the new
    // tweak too.
    if (i % (this.segmentSize / 16) == 0 && i != 0)
    {
      ++this.counter;
      this.generateOffset();
    }
    // Ciphertext stealing for a trailing partial block.
    if (mod > 0)
    {
      byte[] tmpOffset = new byte[16];
      // When decrypting, the last whole block needs the next tweak and the combined block needs
      // the current one, so the current tweak is saved and doubled first. When encrypting, the
      // order is reversed by doubling after the first cipher call.
      if (!this.encrypting)
      {
        System.arraycopy(this.offsetBlock, 0, tmpOffset, 0, 16);
        this.doubleBlock();
      }
      System.arraycopy(in, inPos, this.workBlock, 0, 16);
      inPos += 16;
      for (int j2 = 0; j2 < 16; ++j2)
      {
        final byte[] workBlock3 = this.workBlock;
        final int n3 = j2;
        workBlock3[n3] ^= this.offsetBlock[j2];
      }
      this.cipherBlock();
      for (int j2 = 0; j2 < 16; ++j2)
      {
        final byte[] workBlock4 = this.workBlock;
        final int n4 = j2;
        workBlock4[n4] ^= this.offsetBlock[j2];
      }
      if (this.encrypting)
      {
        this.doubleBlock();
      }
      // Keeps the first mod bytes of the processed block as the output tail, then overwrites the
      // first mod bytes of workBlock with the input tail, so the rest of that block is borrowed
      // from the processed one.
      final byte[] temp1 = new byte[mod];
      System.arraycopy(this.workBlock, 0, temp1, 0, mod);
      System.arraycopy(in, inPos, this.workBlock, 0, mod);
      if (!this.encrypting)
      {
        System.arraycopy(tmpOffset, 0, this.offsetBlock, 0, 16);
      }
      for (int j2 = 0; j2 < 16; ++j2)
      {
        final byte[] workBlock5 = this.workBlock;
        final int n5 = j2;
        workBlock5[n5] ^= this.offsetBlock[j2];
      }
      this.cipherBlock();
      for (int j2 = 0; j2 < 16; ++j2)
      {
        final byte[] workBlock6 = this.workBlock;
        final int n6 = j2;
        workBlock6[n6] ^= this.offsetBlock[j2];
      }
      // The full combined block is written first and the mod-byte tail after it, so 24 input bytes
      // give 24 output bytes.
      System.arraycopy(this.workBlock, 0, out, outPos, 16);
      outPos += 16;
      System.arraycopy(temp1, 0, out, outPos, mod);
    }
  }
}
