package ObroVo;

/**
 * A cipher with authentication (AEAD): the tag length is set, init takes the key, the nonce,
 * the associated data and the tag to check, and doFinal gives the plain text once the tag is
 * verified.
 */
public interface IAeadCipher {
	void setTagBits(int bits);

	IAeadCipher init(byte[] key, byte[] nonce, byte[] associatedData, byte[] tag) throws CryptoException;

	byte[] doFinal(byte[] data, int offset, int length) throws CryptoException;
}
