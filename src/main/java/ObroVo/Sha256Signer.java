/*
 * HMAC signer fixed to the SHA256 algorithm; the no-argument constructor passes a null key.
 */
package ObroVo;

/**
 * Implements SHA-256 signer.
 */
public class Sha256Signer extends HmacSigner 
{
	
	public Sha256Signer () throws CryptoException
	{
		this ((byte[])null);
	}
	
	public Sha256Signer (byte[] key) throws CryptoException
	{
		super ("SHA256", key);
	}
}
