package ObroVo;

public class BcfipsSecurityProvider extends JceHashEngine
{
	public BcfipsSecurityProvider()
	{
	}
	
	@Override
	public void initialize(final String algorithm) throws ProtocolException
	{
		digest = new ProviderDigest(algorithm, "BCFIPS");
		digest.prepare();
	}
}
