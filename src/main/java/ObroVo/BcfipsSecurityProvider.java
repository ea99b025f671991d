/*
 * Hash engine whose digest is created for the named algorithm from the JCE provider named BCFIPS
 * and reset as soon as initialize builds it.
 */
package ObroVo;

public class BcfipsSecurityProvider extends JceHashEngine
{
	public BcfipsSecurityProvider()
	{
	}
	
	@Override
	public void initialize(final String algorithm) throws ProtocolException
	{
		digest = new ProviderHashAlgorithm(algorithm, "BCFIPS");
		digest.reset();
	}
}
