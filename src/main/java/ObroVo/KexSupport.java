package ObroVo;

/*
 * The key exchange methods under the name the server side uses for them.
 */
class KexSupport extends KexAlgorithms
{
	public static final String GEX_SHA256 = DH_GEX_SHA256;
}
