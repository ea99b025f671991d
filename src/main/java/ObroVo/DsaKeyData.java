package ObroVo;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * DSA key data.
 *
 */
class DsaKeyData extends KeyData
{
	/**
	 * The private value (x).
	 */
	public BigInteger publicKeyY = null;

	/**
	 * Shared among a group of Keys (p)
	 */
	public BigInteger primeP = null;

	/**
	 * Shared among a group of Keys (q)
	 */
	public BigInteger subgroupQ = null;

	/**
	 * Shared among a group of Keys (g)
	 */
	public BigInteger generatorG = null;

	/**
	 * The public value (y); derived from the private value when missing.
	 */
	public BigInteger publicValue = null;

	/**
	 * Class constructor.
	 */
	public DsaKeyData()
	{
		keyType = 2;
	}

	/**
	 * Fixup the decoded keys, create crypto keys
	 */
	public void buildKeys(String provider)
	{
		if (primeP == null ||
			subgroupQ == null ||
			generatorG == null)
		{
			throw new AsnException(280, "DSA key data is missing one or more parameters.");
		}

		if (publicValue == null &&
			publicKeyY == null)
		{
			throw new AsnException(280, "DSA key data contained no public or private values.");
		}

		if (publicValue == null)
		{
			publicValue = generatorG.modPow(publicKeyY, primeP);
		}

		try
		{
			KeyFactory fact = getKeyFactory("DSA", provider);

			// validate the data first
			// Then create crypto keys

			if (publicValue != null)
			{
				DSAPublicKeySpec pubSpec = new DSAPublicKeySpec(
					publicValue,
					primeP,
					subgroupQ,
					generatorG);

				publicKey = fact.generatePublic(pubSpec);
			}

			if (publicKeyY != null)
			{
				DSAPrivateKeySpec privSpec = new DSAPrivateKeySpec(
					publicKeyY,
					primeP,
					subgroupQ,
					generatorG);

				privateKey = fact.generatePrivate(privSpec);
			}
		}
		catch (Exception ex)
		{
			throw new AsnException(280, "Could not validate DSA key data.");
		}
	}

	/**
	 * This method is used to report the key length.
	 * @return The number of bits in the prime p, or 0 when it is not set.
	 */
	@Override
	public int getKeyBits()
	{
		int kbl = 0;

		if (primeP != null)
		{
			kbl = primeP.bitLength();
		}

		return kbl;
	}
}
