/*
 * Wraps an AEAD engine and its current transform so callers can process data in chunks and handle
 * the authentication tag on the last chunk. writeMac must run first: it sets the AAD, tag length
 * and nonce on the engine and creates the transform, choosing encryptor or decryptor from
 * useAltMode. The block methods either hand the whole chunk to decompress, or run compress into a
 * buffer of the input size and trim it to the length written. sealBlock appends the tag read from
 * the transform, and openBlock removes the tag from the input and gives it to the transform first.
 */
package ObroVo;

public abstract class CipherWrapper implements BlockCipherCodec
{
  /**
   * Configured by writeMac; it is cast to AeadParams there and in openBlock, so it must implement
   * that interface as well.
   */
  protected GcmEngine engine;
  /**
   * Null until writeMac runs, and every block method dereferences it.
   */
  protected CryptoTransform cipher;
  protected boolean useAltMode;
  
  @Override
  public byte[] encryptBlock(final byte[] data, final int offset, final int count, final boolean decrypt) throws Exception
  {
    byte[] result;
    if (decrypt)
    {
      result = this.cipher.decompress(data, offset, count);
    }
    else
    {
      result = new byte[count];
      final int outLen = this.cipher.compress(data, offset, count, result, 0);
      // compress may report fewer bytes than it was given; if it reports 32 of 40, the result is
      // trimmed to those 32 bytes.
      if (outLen != count)
      {
        final byte[] tmp = new byte[outLen];
        System.arraycopy(result, 0, tmp, 0, tmp.length);
        result = tmp;
      }
    }
    return result;
  }
  
  @Override
  public byte[] decryptBlock(final byte[] data, final int offset, final int count, final boolean decrypt) throws Exception
  {
    byte[] result;
    if (decrypt)
    {
      result = this.cipher.decompress(data, offset, count);
    }
    else
    {
      result = new byte[count];
      final int outLen = this.cipher.compress(data, offset, count, result, 0);
      if (outLen != count)
      {
        final byte[] tmp = new byte[outLen];
        System.arraycopy(result, 0, tmp, 0, tmp.length);
        result = tmp;
      }
    }
    return result;
  }
  
  /**
   * Must be called before any block method. tagSize is in bytes and stored as bits, so 16 becomes
   * 128, which openBlock divides by 8 again. An empty aad skips setAad, and a null aad throws
   * NullPointerException.
   */
  @Override
  public void writeMac(final byte[] aad, final int tagSize, final byte[] nonce) throws CryptoException
  {
    if (aad.length > 0)
    {
      if (this.engine instanceof GcmEngine)
      {
        this.engine.setAad(aad);
      }
      else
      {
        this.engine.setAad(aad);
      }
    }
    ((AeadParams)this.engine).setTagBits(tagSize * 8);
    ((AeadParams)this.engine).setNonce(nonce);
    // true picks the encryptor and false the decryptor; each call replaces the transform used so
    // far.
    if (this.useAltMode)
    {
      this.cipher = this.engine.createEncryptor();
    }
    else
    {
      this.cipher = this.engine.createDecryptor();
    }
  }
  
  @Override
  public byte[] sealBlock(final byte[] data, final int offset, final int count, final boolean decrypt) throws Exception
  {
    byte[] result;
    if (decrypt)
    {
      // The final block is followed by the authentication tag.
      final byte[] tmp = this.cipher.decompress(data, offset, count);
      // getKeyBytes is read only after decompress has returned, and the result is its output
      // followed by the tag, so 32 bytes of output and a 16-byte tag give 48.
      final byte[] tag = ((KeyBytesHolder)this.cipher).getKeyBytes();
      result = new byte[tmp.length + tag.length];
      System.arraycopy(tmp, 0, result, 0, tmp.length);
      System.arraycopy(tag, 0, result, tmp.length, tag.length);
    }
    else
    {
      result = new byte[count];
      final int outLen = this.cipher.compress(data, offset, count, result, 0);
      if (outLen != count)
      {
        final byte[] tmp2 = new byte[outLen];
        System.arraycopy(result, 0, tmp2, 0, tmp2.length);
        result = tmp2;
      }
    }
    return result;
  }
  
  @Override
  public byte[] openBlock(final byte[] data, final int offset, final int count, final boolean decrypt) throws Exception
  {
    byte[] result;
    if (decrypt)
    {
      // The authentication tag is split off the end of the final block.
      final byte[] tag = new byte[((AeadParams)this.engine).getTagBits() / 8];
      // With 128 tag bits the tag is 16 bytes: count 48 at offset 0 takes bytes 32 to 47 as the
      // tag and decompresses bytes 0 to 31. A count below the tag length makes arraycopy throw.
      System.arraycopy(data, offset + count - tag.length, tag, 0, tag.length);
      ((KeyBytesHolder)this.cipher).setKeyBytes(tag);
      // The tag is handed to the transform before decompress runs, so it is already set when the
      // final chunk is processed.
      result = this.cipher.decompress(data, offset, count - tag.length);
    }
    else
    {
      result = new byte[count];
      final int outLen = this.cipher.compress(data, offset, count, result, 0);
      if (outLen != count)
      {
        final byte[] tmp = new byte[outLen];
        System.arraycopy(result, 0, tmp, 0, tmp.length);
        result = tmp;
      }
    }
    return result;
  }
}
