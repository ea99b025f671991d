/*
 * Configures a cipher with a 64-bit block and feedback size and a default 128-bit key. Encryptor
 * and decryptor are separate transform classes, each built from the given key and IV plus the
 * stored mode, padding and feedback size. Generated keys and IVs are random bytes sized from
 * keySize and blockSize.
 */
package ObroVo;

public class BlockCipherSpec extends GcmEngine
{
  public BlockCipherSpec()
  {
	  // The lower key bound is 40 when ByteConstants.allowShortKeys is set and 112 otherwise; the
	  // upper bound is 128 with a step of 8.
	  legalKeySizes = new KeySizes[] { new KeySizes(ByteConstants.allowShortKeys ? 40 : 112, 128, 8) };

	  legalBlockSizes = new KeySizes[] { new KeySizes(64, 64, 0) };

	  blockSize = 64;
	  feedbackSize = 64;
	  keySize = 128;

	  mode = 1;
	  padding = 1;
  }

  @Override
  public CryptoTransform createEncryptor(byte[] key, byte[] iv)
    throws ProtocolException
  {
    return new FeedbackCipherMode(key, iv, mode, padding, feedbackSize);
  }

  @Override
  public CryptoTransform createDecryptor(byte[] key, byte[] iv) throws ProtocolException
  {
    return new StreamCipherEngine(key, iv, mode, padding, feedbackSize);
  }

  @Override
  public void generateKey() throws ProtocolException {
    // With the default keySize of 128 this asks for 128 / 8 = 16 random bytes.
    setKey(CryptoUtil.randomBytes(keySize / 8));
  }

  @Override
  public void generateIv() throws ProtocolException {
    // With blockSize 64 the IV is 64 / 8 = 8 random bytes.
    setIv(CryptoUtil.randomBytes(blockSize / 8));
  }
  @Override
  public void setKey(byte[] key) throws ProtocolException {
    super.setKey(key);
  }
}
