/*
 * Plugs the MD5 digest, looked up by name through CryptoUtil, into HmacSigner for HMAC-MD5
 * signing.
 */
package ObroVo;

/**
 * HmacMd5 - HMAC-MD5 algorithm<BR/>
 */
class HmacMd5 extends HmacSigner {

    public HmacMd5( byte[] key ) throws CryptoException
    {
        super( "MD5", key );
    }

    @Override
    protected AbstractByteTransform createAlgorithm( String text ) throws CryptoException 
    {
      return CryptoUtil.getDigest( text );
    }
   
}
