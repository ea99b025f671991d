package ObroVo;

/**
 * CBC-MAC over a block cipher (zero IV, zero padding, the last cipher block as the MAC) for
 * CcmCipher, on BlockCipherMac, with errors reported as unchecked ProtocolException.
 */
class CbcMac extends BlockCipherMac {

  CbcMac(GcmEngine cipher, byte[] key) throws ProtocolException {
    super(cipher, key);
  }

  /**
   * Starts a new MAC.
   */
  public void initialize() {
    reset();
  }

  public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) {
    try {
      return compress(input, offset, length, output, outputOffset);
    }
    catch (CryptoException e) {
      throw new ProtocolException(e.getMessage());
    }
  }

  public byte[] transformFinalBlock(byte[] input, int offset, int length) {
    try {
      return decompress(input, offset, length);
    }
    catch (CryptoException e) {
      throw new ProtocolException(e.getMessage());
    }
  }

  /**
   * The MAC of the data up to the last transformFinalBlock.
   */
  public byte[] getHash() {
    return getOutputBuffer().clone();
  }
}
