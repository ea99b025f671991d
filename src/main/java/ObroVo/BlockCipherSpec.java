package ObroVo;

public class BlockCipherSpec extends GcmEngine
{
  public BlockCipherSpec()
  {
	  legalKeySizes = new KeySizes[] { new KeySizes(CryptoSettings.allowShortKeys ? 40 : 112, 128, 8) };

	  legalBlockSizes = new KeySizes[] { new KeySizes(64, 64, 0) };

	  blockSize = 64;
	  feedbackSize = 64;
	  keySize = 128;

	  cipherMode = 1;
	  paddingMode = 1;
  }

  @Override
  public StreamCodec2 createEncryptor(byte[] key, byte[] mode)
    throws ProtocolException
  {
    return new FeedbackCipherMode(key, mode, cipherMode, paddingMode, feedbackSize);
  }

  @Override
  public StreamCodec2 createDecryptor(byte[] key, byte[] mode) throws ProtocolException
  {
    return new StreamCipherEngine(key, mode, cipherMode, paddingMode, feedbackSize);
  }

  @Override
  public void generateKey() throws ProtocolException {
    setKey(CryptoUtil.randomBytes(keySize / 8));
  }

  @Override
  public void generateIv() throws ProtocolException {
    setIv(CryptoUtil.randomBytes(blockSize / 8));
  }
  @Override
  public void setKey(byte[] key) throws ProtocolException {
    super.setKey(key);
  }
}
