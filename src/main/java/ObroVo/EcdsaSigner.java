/*
 * Adapts a SignatureEngine set up for "ECDSA" to the EdDsaEngine interface. init replaces the
 * engine, initializes it with the key pair and keeps that pair for getKey. Signing, verifying and
 * both secret derivations delegate to the current engine. The context-taking sign and verify
 * variants always throw.
 */
package ObroVo;

public class EcdsaSigner implements EdDsaEngine
{
	SignatureEngine engine = new SignatureEngine("ECDSA");

	EcKeyPair keyParams = new EcKeyPair();

	@Override
	public void init(EcKeyPair param) throws ProtocolException
	{
		// A new engine is created on each init, so key size or strength set earlier through
		// generateKey or setVariant is discarded.
		engine = new SignatureEngine("ECDSA");

		engine.init(param);

		keyParams = param;
	}

	@Override
	public void clear()
	{
		// Only the engine is reset; the stored key pair stays available from getKey.
		engine.reset();
	}

	@Override
	public EcKeyPair getKey()
	{
		return keyParams;
	}

	public EcKeyPair generateKey(int size) throws ProtocolException
	{
		engine.setKeySize(size);
		// The true flag is passed on to generateKeyPair, and the returned pair is cast to
		// EcKeyPair.
		return (EcKeyPair)engine.generateKeyPair(true);
	}

	@Override
	public void setVariant(int keySize)
	{
		engine.setStrength(keySize);
	}
	@Override
	public byte[] sign(byte[] digest) throws ProtocolException
	{
		// An empty string is passed as the engine's second argument.
		return engine.sign(digest, "");
	}

	@Override
	public boolean verify(byte[] digest, byte[] sig) throws ProtocolException
	{
		// The engine takes the signature before the digest, which is the reverse of this method's
		// parameter order.
		return engine.verify(sig, "", digest);
	}

	@Override
	public byte[] signWithContext(byte[] digest, boolean randomize, byte[] context)
			throws ProtocolException
	{
		throw new ProtocolException("EdDSA: FIPS does not support this algorithm.");
	}

	@Override
	public boolean verifyWithContext(byte[] digest, byte[] sig, boolean randomize, byte[] context)
			throws ProtocolException
	{
		throw new ProtocolException("EdDSA: FIPS does not support this algorithm.");
	}

	/** Derive the "secret" for this protocol
	 */
	@Override
	public byte[] deriveSecret(EcKeyPair other, int magnitude,
							   byte[] pub1, byte[] key1,
							   byte[] pub2)
			throws ProtocolException
	{
		return engine.deriveSecret(other, magnitude, pub1, key1, pub2);
	}

	/** Derive the "secret" for this protocol
	 */
	@Override
	public byte[] deriveSecretKdf(EcKeyPair other, String label,
										byte[] pub1, byte[] key1,
										byte[] pub2, byte[] key2, byte[] nonce)
			throws ProtocolException
	{
		// Unlike deriveSecret, this passes a label, a second key and a nonce to the engine's
		// labelled derivation.
		return engine.deriveSecretWithLabel(other, label, pub1, key1, pub2, key2, nonce);
	}
}
