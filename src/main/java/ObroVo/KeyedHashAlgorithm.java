package ObroVo;

/**
 * Base of the keyed hash algorithms (MACs). A subclass hashes the data in update and produces the
 * MAC in finish; hashSize is the MAC size in bits. Besides the transform interface it offers
 * update with an output range, which hashes a block and copies it through, and getDigest, which
 * completes the MAC of the data given so far.
 */
abstract class KeyedHashAlgorithm extends AbstractByteTransform {
  protected int hashSize;
  protected byte[] keyValue;

  public void setKey(byte[] key) {
    if (key == null) {
      throw new NullParameterException("key");
    }
    this.keyValue = key.clone();
  }

  public byte[] getKey() {
    return this.keyValue == null ? null : this.keyValue.clone();
  }

  @Override
  public int getOutputLength() {
    return this.hashSize;
  }

  protected abstract void update(byte[] data, int offset, int length) throws CryptoException;

  protected abstract byte[] finish() throws CryptoException;

  @Override
  protected void processBytes(byte[] input, int inputOffset, int byteLength) throws CryptoException {
    update(input, inputOffset, byteLength);
  }

  @Override
  protected byte[] flushOutput() throws CryptoException {
    return finish();
  }

  /**
   * Hashes a block of input and copies it to output, if one is given.
   */
  public int update(byte[] input, int offset, int length, byte[] output, int outputOffset) {
    try {
      return compress(input, offset, length, output, outputOffset);
    }
    catch (CryptoException e) {
      throw new ProtocolException(e.getMessage());
    }
  }

  /**
   * Completes the MAC of the data given so far and returns it.
   */
  public byte[] getDigest() {
    try {
      this.outputBuffer = finish();
      return this.outputBuffer.clone();
    }
    catch (CryptoException e) {
      throw new ProtocolException(e.getMessage());
    }
  }
}
