/*
 * Configures a cipher with a fixed 128-bit key size and a 64-bit default block and feedback size,
 * and passes the mode, padding and feedback settings to each encryptor and decryptor it creates.
 */
package ObroVo;

public class Block128Cipher extends GcmEngine
{
	public Block128Cipher()
	{
		super();

		// set algorithm parameters - lengths
		legalKeySizes = new KeySizes[] { new KeySizes(128, 128, 0)};

		legalBlockSizes = new KeySizes[] { new KeySizes(
				64,
				2147483615,
				32)};

		// set the default block and feedback sizes
		blockSize = 64;
		feedbackSize = 64;

		// 128-bit key will be supported by default
		keySize = 128;

		mode = 1;
		padding = 1;
	}

	@Override
	public void generateKey() throws CryptoException
	{
		// keySize is in bits, so the default 128 yields a 16-byte random key.
		this.setKey(CryptoUtil.randomBytes(
			this.keySize / 8));
	}

	@Override
	public void generateIv() throws CryptoException
	{
		// With the default 64-bit block size this draws an 8-byte IV.
		this.setIv(CryptoUtil.randomBytes(
			this.blockSize / 8));
	}

	@Override
	public CryptoTransform createEncryptor(
		byte[] key, byte[] salt)
		throws CryptoException
	{
		return new Block128Encryptor(key, salt, mode, padding, feedbackSize);
	}

	@Override
	public CryptoTransform createDecryptor(
		byte[] key, byte[] salt)
		throws CryptoException
	{
		return new Block128Decryptor(key, salt, mode, padding, feedbackSize);
	}
}
