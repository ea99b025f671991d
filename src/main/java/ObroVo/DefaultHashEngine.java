/*
 * Computes a message digest over data fed in chunks, with the algorithm picked by name at run
 * time. setEncoding must run first: it builds the digest object and resets it, and until then the
 * digest field is null, so fill and reset would throw NullPointerException. fill sends every chunk
 * to the digest, and the final one makes the digest's output buffer the value getBuffer returns.
 * copy and clone produce a second engine that holds a clone of the current digest.
 */
package ObroVo;

/**
 * <p>Hash engine that selects one of several digest algorithms by name.</p>
 */
public class DefaultHashEngine
    implements ByteStreamSource
{
  /**
   * Algorithm chosen by setEncoding; every other method works through it.
   */
  private AbstractByteTransform digest ;
  /**
   * Result of the last completed run. It stays an empty array until fill sees a final chunk, and
   * reset does not clear it.
   */
  private byte fill[] = new byte[0] ;

    public DefaultHashEngine(){
    }
    /**
     * Selects the digest algorithm and resets it.
     * @param digestName the digest name (e.g. "SHA-1")
     * @throws CryptoException if not available
     */
    @Override
    public void setEncoding( String digestName ) throws CryptoException {
        // Names match case-insensitively, so "SHA-256", "sha256" and "Sha-256" all pick
        // Sha256Digest. Most algorithms accept both a hyphenated and an unhyphenated spelling, and
        // a null name throws NullPointerException here.
        String dnl = digestName.toLowerCase() ;
        if( dnl.equals("sha1") || dnl.equals("sha-1") ){
            digest = new Sha1Digest();
        }else if( dnl.equals("md2") ){
            digest = new Md2Digest();
        }else if( dnl.equals("md4") ){
            digest = new Md4Digest();
        }else if( dnl.equals("md5") ){
            digest = new Md5Digest();
        }else if( dnl.equals("md5sha1") ){
            digest = new CompositeDigest();
        }else if( dnl.equals("sha224") || dnl.equals("sha-224") ){
            digest = new Sha224Digest();
        }else if( dnl.equals("sha256") || dnl.equals("sha-256") ){
            digest = new Sha256Digest();
        }else if( dnl.equals("sha384") || dnl.equals("sha-384") ){
            digest = new Sha384Digest();
        }else if( dnl.equals("sha512") || dnl.equals("sha-512") ){
            digest = new Sha512Digest();
        }else if( dnl.equals("sha512/224") || dnl.equals("sha-512/224") ){
            digest = new Sha512t224Digest();
        }else if( dnl.equals("sha512/256") || dnl.equals("sha-512/256") ){
            digest = new Sha512t256Digest();
        }else if( dnl.equals("ripemd160") || dnl.equals("ripemd-160") || dnl.equals("md160") ){
            digest = new RipeMd160Digest() ;
        }else if( dnl.equals("sha3_224")  || dnl.equals("sha3-224")){
            digest = new Sha3Digest224() ;
        }else if( dnl.equals("sha3_256") || dnl.equals("sha3-256") ){
            digest = new Sha3Digest256() ;
        }else if( dnl.equals("sha3_384") || dnl.equals("sha3-384") ){
            digest = new Sha3Digest384() ;
        }else if( dnl.equals("sha3_512") || dnl.equals("sha3-512") ){
            digest = new Sha3Digest512() ;
        }else if( dnl.equals("keccak224") ){
        	// The keccak names reuse the SHA3 class of the same size and switch it with
        	// setKeccak(true) before storing it.
        	Sha3Digest224 tmp = new Sha3Digest224() ;
        	tmp.setKeccak( true ) ;
        	digest = tmp ;
        }else if( dnl.equals("keccak256") ){
        	Sha3Digest256 tmp = new Sha3Digest256() ;
        	tmp.setKeccak( true ) ;
        	digest = tmp ;
        }else if( dnl.equals("keccak384") ){
        	Sha3Digest384 tmp = new Sha3Digest384() ;
        	tmp.setKeccak( true ) ;
        	digest = tmp ;
        }else if( dnl.equals("keccak512") ){
        	Sha3Digest512 tmp = new Sha3Digest512() ;
        	tmp.setKeccak( true ) ;
        	digest = tmp ;
        }else if( dnl.equals("shake256" ) ){
        	digest = new Shake256Digest() ;
        }else if( dnl.equals("shake128") ){
        	digest = new Shake128Digest() ;
        }else if( dnl.equals("blake2b") ){
        	digest = new Blake2bDigest() ;
        }else{
            // An unknown name leaves the previously selected digest, if any, in place.
            throw new CryptoException("Could not create hash algorithm: \"" + digestName + "\" not supported." ) ;
        }
        // Every successful selection starts from a reset digest, even one just created.
        digest.reset() ;
    }
    @Override
    public void fill(byte b[], int off, int len, boolean lastOne ) throws CryptoException {
    	// Non-final chunks go through compress. The final chunk goes through decompress, and its
    	// output buffer replaces fill, so the result can be read only after a call with lastOne
    	// true.
    	if( lastOne ){ /* last package */
    		digest.decompress(b, off, len) ;
    		fill = digest.getOutputBuffer() ;
    	}else{
    		digest.compress(b, off, len, null, 0) ;
    	}
    }
    @Override
    public void reset() throws CryptoException {
        digest.reset() ;
    }
    @Override
    public byte[] getBuffer() {
        return fill ;
    }
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy() ;
	}
	@Override
	public ByteStreamSource copy() throws AsnException {
		DefaultHashEngine hRet = new DefaultHashEngine() ;
		try{
			// The digest is cloned when it is an instance of Md5Digest, Sha1Digest, Sha256Digest,
			// Sha512Digest or RipeMd160Digest. Anything else, including no selection, ends in
			// AsnException, and a failing clone is wrapped in AsnException as well. The fill
			// result is not carried over, so the copy's getBuffer starts empty.
			if( digest instanceof Md5Digest )
				hRet.digest = (AbstractByteTransform) (((Md5Digest)digest).clone()) ;
			else if( digest instanceof Sha1Digest )
				hRet.digest = (AbstractByteTransform) (((Sha1Digest)digest).clone()) ;
			else if( digest instanceof Sha256Digest )
				hRet.digest = (AbstractByteTransform) (((Sha256Digest)digest).clone()) ;
			else if( digest instanceof Sha512Digest )
				hRet.digest = (AbstractByteTransform) (((Sha512Digest)digest).clone()) ;
			else if( digest instanceof RipeMd160Digest )
				hRet.digest = (AbstractByteTransform) (((RipeMd160Digest)digest).clone()) ;
			else
				throw new AsnException("Cannot create hash algorithm.") ;
		}catch( Exception e ){
			throw new AsnException(e) ;
		}
		return hRet;
	}
}
