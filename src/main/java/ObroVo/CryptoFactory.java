package ObroVo;

/*
 * The crypto helpers of CryptoUtil under the names the SSH server side uses.
 */
final class CryptoFactory
{
	private CryptoFactory()
	{
	}

	/** Parameters of an EC key exchange; the curve is chosen with setCurve. */
	public static SlotHolder createAlgorithm(String name)
	{
		return CryptoUtil.getCurveParameters("");
	}

	public static void setCurve(SlotHolder parameters, int curveType)
	{
		CryptoUtil.selectCurve(parameters, curveType);
	}

	public static AbstractByteTransform createDigest(String algorithm) throws CryptoException
	{
		return CryptoUtil.getDigest(algorithm);
	}

	public static EcKeyPair generateKeyPair(SlotHolder parameters, boolean includePrivate) throws CryptoException
	{
		return CryptoUtil.generateKeyPair(parameters, includePrivate);
	}

	public static byte[] randomBytes(int count)
	{
		return CryptoUtil.randomBytes(count);
	}

	public static byte[] agreeSecret(EcKeyPair own, EcKeyPair peer) throws CryptoException
	{
		return CryptoUtil.agree(own, peer);
	}
}
