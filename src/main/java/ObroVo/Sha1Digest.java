/*
 * HMAC signer using SHA1; the no-argument constructor passes a null key.
 */
package ObroVo;

public class Sha1Digest extends HmacSigner
{
	public Sha1Digest() throws CryptoException
	{
		this(null);
	}

	public Sha1Digest(byte[] key) throws CryptoException
	{
		super("SHA1", key);
	}
}
