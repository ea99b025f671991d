/*
 * Builds a BCFIPS-provider cipher, either a block cipher for AES or triple DES or an AEAD cipher
 * for AES GCM/CCM. It applies the key, the IV and the option settings, then creates an encryptor
 * when useAltMode is true and a decryptor otherwise.
 */
package ObroVo;

public class BcfipsSymmetricCipher extends CipherWrapper
{
	@Override
	public void writeHeader(String algorithm, byte[] key, byte[] iv, boolean useAltMode, int extraBits, int feedbackSize, String options) throws CryptoException
	{
		// Names are matched case-insensitively because they are lowercased first; any unlisted
		// name throws.
		String cipherName = algorithm.toLowerCase();
		if (!cipherName.equals("aes") && !cipherName.equals("3des") && !cipherName.equals("tripledes"))
		{
			if (cipherName.equals("aes-gcm") || cipherName.equals("aesgcm") || cipherName.equals("aes-ccm"))
				this.engine = new ProviderAeadCipher(cipherName, "BCFIPS");
			else
				throw new CryptoException("Could not create symmetric algorithm: \"" + algorithm + "\" not supported.");
		}
		else
			this.engine = new ProviderBlockCipher(cipherName, "BCFIPS");

		int blockBits = 0;
		
		// options are comma separated name=value pairs
		if (options.length() > 0)
		{
			// Entries without exactly one '=' are skipped. For BlockSize=128,FeedbackSize=8 the
			// block size is set at once, while 8 is held and applied only after the key and IV.
			String[] opts = options.split(",");

			for (int i = 0; i < opts.length; i++)
			{
				String[] kvp = opts[i].split("=");

				if (kvp.length == 2)
				{
					TextBuffer key1 = new TextBuffer();
					TextBuffer val = new TextBuffer();
					key1.set(kvp[0]);
					val.set(kvp[1]);

					if (key1.matches("BlockSize"))
						this.engine.setBlockSize(val.toInt());
					else if (key1.matches("FeedbackSize"))
						blockBits = val.toInt();
				}
			}
		}

		this.engine.setKey(key);

		if (iv.length > 0)
			this.engine.setIv(iv);

		if (blockBits > 0)
			this.engine.setFeedbackSize(blockBits);

		if (extraBits > 0)
			this.engine.setMode(extraBits);

		if (feedbackSize > 0)
			this.engine.setPadding(feedbackSize);

		this.useAltMode = useAltMode;
		if (this.useAltMode)
			this.cipher = this.engine.createEncryptor();
		else
			this.cipher = this.engine.createDecryptor();
	}
}
