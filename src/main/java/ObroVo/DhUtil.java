package ObroVo;

import java.math.BigInteger;
import java.security.KeyFactory;

import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;

/*
 * Diffie-Hellman agreement through the JDK's provider: the shared secret of our private value and
 * the peer's public value in the group of prime p and generator g.
 */
final class DhUtil
{
	private DhUtil()
	{
	}

	public static byte[] computeSharedSecret(BigInteger privateValue, BigInteger peerPublic, BigInteger p, BigInteger g) throws CryptoException
	{
		try
		{
			KeyFactory factory = KeyFactory.getInstance("DH");
			KeyAgreement agreement = KeyAgreement.getInstance("DH");
			agreement.init(factory.generatePrivate(new DHPrivateKeySpec(privateValue, p, g)));
			agreement.doPhase(factory.generatePublic(new DHPublicKeySpec(peerPublic, p, g)), true);
			return agreement.generateSecret();
		}
		catch (Exception e)
		{
			throw new CryptoException("Diffie-Hellman agreement failed: " + e.getMessage(), e);
		}
	}
}
