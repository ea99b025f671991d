package ObroVo;

import java.io.InputStream;
import java.math.BigInteger;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 Front end for hashing, keyed hashing, RSA, DSA, EdDSA, symmetric ciphers,
 random number generation and key derivation.

 Each operation picks the FIPS engine when FIPS mode is enabled, otherwise
 the engine of the requested provider (0 or 2). Unsupported algorithms and
 providers are rejected with a CryptoException.
 */
public class CryptoService {
	//----Class------------------------------------------------------------
	public CryptoService() {
	}

	//----Constants--------------------------------------------------------
	// Hash Algorithms
	private static final int Sha1 = 23;
	private static final int Md5 = 24;
	private static final int Sha256 = 25;
	private static final int Sha224 = 26;
	private static final int Sha512 = 27;
	private static final int Sha512224 = 28;
	private static final int Sha512256 = 29;
	private static final int Sha384 = 30;
	private static final int Md160  = 31;
	private static final int Md4    = 32;
	private static final int Md2 = 33;
	private static final int MdSha1 = 34;
	private static final int Sha3224 = 35;
	private static final int Sha3256 = 36;
	private static final int Sha3384 = 37;
	private static final int Sha3512 = 38;
	private static final int Shake128 = 39;
	private static final int Shake256 = 40;
	private static final int Keccak224 = 41;
	private static final int Keccak256 = 42;
	private static final int Keccak384 = 43;
	private static final int Keccak512 = 44;
	private static final int Blake2b = 45;

	// RsaEngine
	private static final int CryptoAlgorithmRsa = 17;

	// DsaEngine
	private static final int CryptoAlgorithmDsa = 18;

	// EdDsaEngine
	private static final int CryptoAlgorithmEdDsa = 22;

	// Keyed hash algorithms
	private static final int HmacSha1 = 46;
	private static final int HmacMd5  = 47;
	private static final int HmacSha256 = 48;
	private static final int HmacSha224 = 49;
	private static final int HmacSha512 = 50;
	private static final int HmacSha384 = 51;
	private static final int HmacRipeMd160 = 52;

	// Drbg Engine
	private static final int CryptoAlgorithmDrbg = 53;
	private static final int CryptoAlgorithmRng = 54;

	// Cipher and padding modes
	private static final int CipherModeCbc = 1;
	private static final int CipherModeEcb = 2;
	private static final int CipherModeOfb = 3;
	private static final int CipherModeCts = 5;
	private static final int CipherModeXts = 7;
	private static final int PaddingModeNone = 1;
	private static final int PaddingModeZeros = 3;

	//-------------------------------------------------------------------
	private int algorithmId = -1;

	// Holds the engine of whichever algorithm was initialised last; the
	// getters below cast it to the engine type of that algorithm.
	private Object engine = null;

	private ByteStreamSource getHashEngine() {
		return (ByteStreamSource)engine;
	}

	private BinaryStore getMacEngine() {
		return (BinaryStore)engine;
	}

	private RsaEngine getRsaEngine() {
		return (RsaEngine)engine;
	}

	private DsaEngine getDsaEngine() {
		return (DsaEngine)engine;
	}

	private EdDsaEngine getEdDsaEngine() {
		return (EdDsaEngine)engine;
	}

	private BlockCipherCodec getSymmetricEngine() {
		return (BlockCipherCodec)engine;
	}

	private DrbgEngine getDrbgEngine() {
		return (DrbgEngine)engine;
	}

	private RandomSource getRandomSource() {
		return (RandomSource)engine;
	}

	/**
	 True if no algorithm has been initialised on this instance.
	 */
	public boolean isUnset() {
		return (algorithmId == -1);
	}

	/**
	 Releases the engine of the current algorithm. Errors raised while
	 releasing are ignored.
	 */
	public void dispose() {
		try {
			if (algorithmId == CryptoAlgorithmRsa)
				getRsaEngine().reset();
			else if (algorithmId == CryptoAlgorithmDsa)
				getDsaEngine().reset();
			else if (algorithmId == CryptoAlgorithmEdDsa)
				getEdDsaEngine().clear();
			else if (algorithmId >= Sha1 && algorithmId <= Blake2b)
				getHashEngine().reset();
			else if (algorithmId >= HmacSha1 && algorithmId <= HmacRipeMd160)
				getMacEngine().flush();
		}
		catch (CryptoException ex) {
		}
	}

	/**
	 True if FIPS mode is enabled, otherwise false.
	 */
	public static boolean isFipsMode() {
		return ByteConstants.fipsMode;
	}

	// Hash Engine
	/**
	 Returns the digest computed by the hash engine.
	 */
	public byte[] digest() {
		return getHashEngine().getBuffer();
	}

	/**
	 Initialises the digest using the specified algorithm and provider 0.
	 @param algorithmName The algorithm to initialise to.
	 */
	public void initDigest(String algorithmName) throws CryptoException {
		initDigestWithMode(algorithmName, 0);
	}

	/**
	 Initialises the digest using the specified algorithm and provider.
	 @param algorithmName The algorithm to initialise to.
	 @param provider The cryptographic provider (0 or 2).
	 */
	public void initDigestWithMode(String algorithmName, int provider) throws CryptoException {
		String lower = algorithmName.toLowerCase();
		checkHashAlgorithm(lower, provider);
		algorithmId = hashIdFromName(lower);

		if (isFipsMode())
			engine = new BcfipsSecurityProvider();
		else if (provider == 2)
			engine = new JceHashEngine();
		else if (provider == 0)
			engine = new DefaultHashEngine();
		else
			throw new CryptoException("Unsupported provider.");

		getHashEngine().setEncoding(lower);
	}

	/**
	 Updates the digest, in incremental manner, with the specified data.
	 @param data The data to update the digest with.
	 @param done True if reading has finished, or false to continue.
	 */
	public void updateDigest(byte[] data, boolean done) throws CryptoException {
		updateDigestRange(data, 0, data.length, done);
	}

	/**
	 Updates the digest, in incremental manner, with the specified data.
	 @param data The data to update the digest with.
	 @param startIndex The index to start updating the digest at.
	 @param count The number of bytes to read into the digest.
	 @param done True if reading has finished, or false to continue.
	 */
	public void updateDigestRange(byte[] data, int startIndex, int count, boolean done) throws CryptoException {
		getHashEngine().fill(data, startIndex, count, done);
	}

	public CryptoService copy() {
		CryptoService result = new CryptoService();
		result.algorithmId = algorithmId;
		result.engine = getHashEngine().copy();
		return result;
	}

	private void checkHashAlgorithm(String algorithmName, int provider) throws CryptoException {
		int id = hashIdFromName(algorithmName);
		if (id == -1)
			throw new CryptoException("Could not create hash algorithm: \"" + algorithmName + "\" not supported.");

		if (isFipsMode()) {
			if (id != Sha1 && id != Sha256 && id != Sha384 && id != Sha512 && id != Sha224)
				throw new CryptoException("Hash algorithm \"" + algorithmName + "\" is not supported in FIPS compliance mode.");
		} else {
			if (provider == 2 && (id != Sha1 && id != Sha256 && id != Sha384 && id != Sha512 && id != Md5 && id != Sha224 && id != Md2 && id != Md4 && id != MdSha1)) {
				throw new CryptoException("Could not create hash algorithm: \"" + algorithmName + "\" not supported.");
			}
		}
	}

	// Mac Engine
	/**
	 Returns the MAC computed by the MAC engine.
	 */
	public byte[] computeMac() {
		return getMacEngine().read();
	}

	/**
	 Starts the initialization of the keyed hash algorithm with provider 0.
	 @param macAlgorithmName The algorithm to initialise.
	 @param macKey The key to use when computing the MAC.
	 */
	public void initMac(String macAlgorithmName, byte[] macKey) throws CryptoException {
		initMacWithMode(macAlgorithmName, macKey, 0);
	}

	public void initMacWithMode(String macAlgorithmName, byte[] macKey, int provider) throws CryptoException {
		String lower = macAlgorithmName.toLowerCase();
		checkMacAlgorithm(lower, provider);
		algorithmId = macIdFromName(lower);

		if (isFipsMode() || provider == 2) {
			engine = new DeflatingStreamWriter();
		} else if (provider == 0) {
			engine = new DefaultMacEngine();
		} else {
			throw new CryptoException("Unsupported provider.");
		}

		getMacEngine().write(macAlgorithmName, macKey);
	}

	/**
	 Updates the keyed hash, in stream-based manner, with the specified block of data.
	 @param data The data to update the MAC with.
	 @param finish True if reading has finished, or false to continue.
	 */
	public void updateMac(byte[] data, boolean finish) throws CryptoException {
		getMacEngine().writeBlock(data, finish);
	}

	private static int macIdFromName(String hmacAlgorithmName) {
		hmacAlgorithmName = hmacAlgorithmName.toLowerCase();
		hmacAlgorithmName = hmacAlgorithmName.replace("-", "");

		if (hmacAlgorithmName.equals("hmacsha1"))
			return HmacSha1;
		else if (hmacAlgorithmName.equals("hmacmd5"))
			return HmacMd5;
		else if (hmacAlgorithmName.equals("hmacsha256"))
			return HmacSha256;
		else if (hmacAlgorithmName.equals("hmacsha224"))
			return HmacSha224;
		else if (hmacAlgorithmName.equals("hmacsha384"))
			return HmacSha384;
		else if (hmacAlgorithmName.equals("hmacsha512"))
			return HmacSha512;
		else if (hmacAlgorithmName.equals("hmacripemd160"))
			return HmacRipeMd160;

		return -1;
	}

	private void checkMacAlgorithm(String macAlgorithmName, int provider) throws CryptoException {
		int id = macIdFromName(macAlgorithmName);
		if (id == -1)
			throw new CryptoException("Could not create keyed hash algorithm: \"" + macAlgorithmName + "\" not supported.");

		// In FIPS mode or with provider 2 only the SHA-1 and SHA-2 HMACs are allowed.
		if ((isFipsMode() || provider == 2) && (id != HmacSha1 && id != HmacSha256 && id != HmacSha224 && id != HmacSha512 && id != HmacSha384))
			throw new CryptoException("Could not create keyed hash algorithm: \"" + macAlgorithmName + "\" not supported.");
	}

	// RsaEngine
	/**
	 Initialises the cryptographic service for RSA cryptography.
	 @param rsaKey The RSA key to initialise the crytographic service to.
	 */
	public void initRsa(HostKeySignature rsaKey) throws CryptoException {
		algorithmId = CryptoAlgorithmRsa;

		if (isFipsMode())
			engine = new RsaCrypto();
		else
			engine = new DefaultRsaEngine();

		getRsaEngine().setKey(rsaKey);
	}

	/**
	 Encrypts the data using the RSA key established in initRsa, without OAEP.
	 @param data The data to encrypt.
	 @return The encrypted data.
	 */
	public byte[] rsaEncrypt(byte[] data) throws CryptoException {
		return rsaCipher(data, false, null, null, null);
	}

	/**
	 Encrypts the data using the RSA key established in initRsa.
	 @param data The data to encrypt.
	 @param OAEPEnabled true to enable the OAEP mechanism to RSA; otherwise false.
	 @param OAEPLabel The label to use in the OAEP padding mechanism.
	 @param OAEPHashAlgorithmName The hash function for the OAEP algorithm.
	 @param MaskGenerationFunctionHashAlgorithmName The hash function for the mask generation function (MGF1).
	 @return The encrypted data.
	 */
	public byte[] rsaCipher(byte[] data, boolean OAEPEnabled, byte[] OAEPLabel, String OAEPHashAlgorithmName, String MaskGenerationFunctionHashAlgorithmName) throws CryptoException {
		if (isFipsMode() && OAEPEnabled) {
			checkFipsHashName(OAEPHashAlgorithmName);
			checkFipsHashName(MaskGenerationFunctionHashAlgorithmName);
		}

		return getRsaEngine().encrypt(data, OAEPEnabled, OAEPLabel, OAEPHashAlgorithmName, MaskGenerationFunctionHashAlgorithmName);
	}

	/**
	 Decrypts the given data using the RSA key established in initRsa, without OAEP.
	 @param encryptedData The encrypted data to be decrypted.
	 @return The decrypted data.
	 */
	public byte[] rsaDecrypt(byte[] encryptedData) throws CryptoException {
		return rsaDecipher(encryptedData, false, null, null, null);
	}

	/**
	 Decrypts the given data using the RSA key established in initRsa.
	 @param encryptedData The encrypted data to be decripted.
	 @param OAEPEnabled true to enable the OAEP mechanism to RSA; otherwise false.
	 @param OAEPLabel The label to use in the OAEP padding mechanism.
	 @param OAEPHashAlgorithmName The hash function for the OAEP algorithm.
	 @param MaskGenerationFunctionHashAlgorithmName The hash function for the mask generation function (MGF1).
	 @return The decrypted data.
	 */
	public byte[] rsaDecipher(byte[] encryptedData, boolean OAEPEnabled, byte[] OAEPLabel, String OAEPHashAlgorithmName, String MaskGenerationFunctionHashAlgorithmName) throws CryptoException {
		if (isFipsMode() && OAEPEnabled) {
			checkFipsHashName(OAEPHashAlgorithmName);
			checkFipsHashName(MaskGenerationFunctionHashAlgorithmName);
		}

		return getRsaEngine().decrypt(encryptedData, OAEPEnabled, OAEPLabel, OAEPHashAlgorithmName, MaskGenerationFunctionHashAlgorithmName);
	}

	/**
	 Generates an RSA signature of a stream. The modulus must be at least 2048 bits.
	 Only the FIPS engine signs streams; other engines yield an empty array.
	 @param inputStream The data to sign.
	 @param hashAlgorithmName The hash function for the RSA algorithm.
	 @param PSSEnabled true to enable the PSS mechanism to RSA; otherwise false.
	 @param saltLength The length of the salt to use with PSS padding.
	 @return The signature.
	 */
	public byte[] rsaSign(InputStream inputStream, String hashAlgorithmName, boolean PSSEnabled, int saltLength) throws CryptoException {
		if (getRsaKeySize() < 2048)
			throw new CryptoException("RSA error: Could not generate signature: FIPS mode requires that the RSA modulus size for signature generation must be 2048 bits or more, but the size is only " + getRsaKeySize() + " bits.");

		checkFipsHashName(hashAlgorithmName);

		if (getRsaEngine() instanceof RsaCrypto) {
			RsaCrypto rsaCrypto = (RsaCrypto)getRsaEngine();
			return rsaCrypto.encryptStream(inputStream, hashAlgorithmName, PSSEnabled, saltLength);
		}
		return new byte[0];
	}

	/**
	 Verifies an RSA signature of a given stream. Only the FIPS engine verifies
	 streams; other engines yield false.
	 @param signature The signature to verify.
	 @param inputStream The stream containing the data to verify.
	 @param hashAlgorithmName The hash function for the RSA algorithm.
	 @param PSSEnabled true to enable the PSS mechanism to RSA; otherwise false.
	 @param saltLength The length of the salt to use with PSS padding.
	 @return True if the signature is valid for the given stream.
	 */
	public boolean rsaVerify(byte[] signature, InputStream inputStream, String hashAlgorithmName, boolean PSSEnabled, int saltLength) throws CryptoException {
		if (getRsaEngine() instanceof RsaCrypto) {
			RsaCrypto rsaCrypto = (RsaCrypto)getRsaEngine();
			return rsaCrypto.verifyStream(signature, inputStream, hashAlgorithmName, PSSEnabled, saltLength);
		}
		return false;
	}

	/**
	 Generates an RSA signature of a given hash.
	 @param hash The hash to sign.
	 @param hashAlgorithmName The hash algorithm used to generate the hash.
	 @return The signature.
	 */
	public byte[] rsaSignHash(byte[] hash, String hashAlgorithmName) throws CryptoException {
		return rsaSignHashFull(hash, hashAlgorithmName, false, hashAlgorithmName, -1);
	}

	/**
	 Generates an RSA signature of a given hash.
	 @param hash The hash to sign.
	 @param hashAlgorithmName The hash algorithm used to generate the hash.
	 @param PSSEnabled true to enable the PSS mechanism to RSA; otherwise false.
	 @param maskGenerationFunctionHashAlgorithmName The hash function for the mask generation function (MGF1).
	 @param saltLength The length of the salt to use with PSS padding.
	 @return The signature.
	 */
	public byte[] rsaSignHashFull(byte[] hash, String hashAlgorithmName, boolean PSSEnabled, String maskGenerationFunctionHashAlgorithmName, int saltLength) throws CryptoException {
		if (isFipsMode()) {
			if (getRsaKeySize() < 2048)
				throw new CryptoException("RSA error: Could not generate signature: FIPS mode requires that the RSA modulus size for signature generation must be 2048 bits or more, but the size is only " + getRsaKeySize() + " bits.");
			checkFipsHashName(hashAlgorithmName);
			if (PSSEnabled)
				throw new CryptoException("RSA error: PSS is not supported in FIPS mode.");
		}

		return getRsaEngine().digest(hash, hashAlgorithmName, PSSEnabled, maskGenerationFunctionHashAlgorithmName, saltLength);
	}

	/**
	 Verifies an RSA signature of a given hash.
	 @param hash The hash to verify.
	 @param signature The signature to check for validity.
	 @param hashAlgorithmName The hash algorithm used to generate the hash.
	 @return True if the signature is valid for the given hash.
	 */
	public boolean rsaVerifyHash(byte[] hash, byte[] signature, String hashAlgorithmName) throws CryptoException {
		return rsaVerifyHashFull(hash, signature, hashAlgorithmName, false, hashAlgorithmName, -1, true);
	}

	/**
	 Verifies an RSA signature of a given hash.
	 @param hash The hash to verify.
	 @param signature The signature to check for validity.
	 @param hashAlgorithmName The hash algorithm used to generate the hash.
	 @param PSSEnabled True to enable the PSS mechanism to RSA; otherwise false.
	 @param maskGenerationFunctionHashAlgorithmName The hash function for the mask generation function (MGF1).
	 @param saltLength The length of the salt to use with PSS padding.
	 @param PKCS1AdjustLength True if the adjust length logic should be applied; otherwise if false the logic is skipped.
	 @return True if the signature is valid for the given hash.
	 */
	public boolean rsaVerifyHashFull(byte[] hash, byte[] signature, String hashAlgorithmName, boolean PSSEnabled, String maskGenerationFunctionHashAlgorithmName, int saltLength, boolean PKCS1AdjustLength) throws CryptoException {
		if (isFipsMode()) {
			checkFipsHashName(hashAlgorithmName);
			if (PSSEnabled)
				throw new CryptoException("RSA error: PSS is not supported in FIPS mode.");
		}

		return getRsaEngine().verify(hash, signature, hashAlgorithmName, PSSEnabled, maskGenerationFunctionHashAlgorithmName, saltLength, PKCS1AdjustLength);
	}

	// Modulus size in bits, skipping leading zero bytes and rounding up to a multiple of 64 bits.
	public static int rsaModulusBits(HostKeySignature key) {
		int dwBits = key.modulus.length;
		for (int j = 0; j < key.modulus.length; ++j) {

			if (key.modulus[j] != 0) {
				dwBits -= j;
				break;
			}
		}
		return ((((dwBits + 7) / 8) * 8) * 8);
	}

	public int getRsaKeySize() {
		return rsaModulusBits(getRsaEngine().getKey());
	}

	public static void checkFipsHashName(String hashAlgorithmName) throws CryptoException {
		if (hashAlgorithmName == null || hashAlgorithmName.length() == 0)
			return;
		String algUpper = hashAlgorithmName.toUpperCase();
		if (!algUpper.equals("SHA1") && !algUpper.equals("SHA256") && !algUpper.equals("SHA384") && !algUpper.equals("SHA512") && !algUpper.equals("RAW")) {
			throw new CryptoException("RSA error: The hash algorithm is not supported in FIPS mode: " + algUpper);
		}
	}

	// DsaEngine
	/**
	 Initializes the DSA engine.
	 @param key The key for the DSA engine.
	 */
	public void initDsa(DsaKey key) throws CryptoException {
		algorithmId = CryptoAlgorithmDsa;

		if (isFipsMode())
			engine = new DsaSignatureProvider();
		else
			engine = new DefaultDsaEngine();

		getDsaEngine().init(key);
	}

	/**
	 Calculates the digital signature of the specified data with the specified key.
	 @param data The data to calculate an asymmetric signature on.
	 @param hashAlgorithmName The hash function for the DSA algorithm.
	 @return The calculated signature.
	 */
	public byte[] dsaSign(byte[] data, String hashAlgorithmName) throws CryptoException {
		return dsaSignFull(data, hashAlgorithmName, 0);
	}

	public byte[] dsaSignFull(byte[] data, String hashAlgorithmName, int encoding) throws CryptoException {
		if (isFipsMode()) {
			if (getDsaKeySize() != 2048 && getDsaKeySize() != 3072) {
				throw new CryptoException("DSA error: Could not generate signature: FIPS mode requires that the DSA key size for signature generation must be 2048 or 3072 bits, but the size is " + getDsaKeySize() + " bits.");
			}
		}

		return getDsaEngine().encrypt(data, hashAlgorithmName, encoding);
	}

	/**
	 Verifies the integrity of data using a user-supplied DSA signature.
	 @param data The data to verify the signature with.
	 @param signature The signature to verify the integrity of the data.
	 @param hashAlgorithmName The hash function for the DSA algorithm.
	 @return True if the signature is valid for the given data.
	 */
	public boolean dsaVerify(byte[] data, byte[] signature, String hashAlgorithmName) throws CryptoException {
		if (isFipsMode()) {
			if (getDsaKeySize() != 1024 && getDsaKeySize() != 2048 && getDsaKeySize() != 3072) {
				throw new CryptoException("DSA error: Could not verify signature: FIPS mode requires that the DSA key size for signature verification must be 1024, 2048 or 3072 bits, but the size is " + getDsaKeySize() + " bits.");
			}
		}

		return getDsaEngine().verify(data, signature, hashAlgorithmName);
	}

	// Key size in bits, rounded to a multiple of 64.
	public int getDsaKeySize() {
		return (((getDsaEngine().getParameters().prime.length * 8) + 8) / 64) * 64;
	}

	// EdDsaEngine
	/**
	 Initializes the EdDSA engine with provider 0.
	 @param key The key for the EdDSA engine.
	 */
	public void initEdDsa(EcKeyPair key) throws CryptoException {
		initEdDsaWithMode(key, 0);
	}

	public void initEdDsaWithMode(EcKeyPair key, int provider) throws CryptoException {
		algorithmId = CryptoAlgorithmEdDsa;

		if (isFipsMode()) {
			if (key.curveType == 3 || key.curveType == 4) {
				throw new CryptoException("EdDSA is unsupported in FIPS mode.");
			}

			engine = new EcdsaSigner();
		} else {
			engine = new DefaultEdDsaEngine();
		}

		getEdDsaEngine().init(key);
	}

	public EcKeyPair getEdDsaKey() {
		return getEdDsaEngine().getKey();
	}

	/**
	 Calculates the digital signature of the specified data with the specified key.
	 @param data The data to calculate an asymmetric signature on.
	 @return The calculated signature.
	 */
	public byte[] edDsaSign(byte[] data) throws CryptoException {
		return edDsaSignWithContext(data, 0);
	}

	/**
	 Calculates the digital signature of the specified data with the specified key.
	 @param data The data to calculate an asymmetric signature on.
	 @param context Value handed to the engine before signing.
	 @return The calculated signature.
	 */
	public byte[] edDsaSignWithContext(byte[] data, int context) throws CryptoException {
		getEdDsaEngine().setVariant(context);

		return getEdDsaEngine().sign(data);
	}

	/**
	 Verifies the integrity of data using a user-supplied digital signature and key.
	 @param data The data to verify the signature with.
	 @param signature The signature to verify the integrity of the data.
	 @return True if the signature is valid for the given data.
	 */
	public boolean edDsaVerify(byte[] data, byte[] signature) throws CryptoException {
		return getEdDsaEngine().verify(data, signature);
	}

	/**
	 Calculates the digital signature of the specified data with the specified key, without pre-hashing or context.
	 @param data The data to calculate an asymmetric signature on.
	 @return The calculated signature.
	 */
	public byte[] edDsaSignNoContext(byte[] data) throws CryptoException {
		return edDsaSignContext(data, false, new byte[0]);
	}

	/**
	 Calculates the digital signature of the specified data and context with the specified key.
	 @param data The data to calculate an asymmetric signature on.
	 @param preHash True if the data is already hashed.
	 @param context Optional context data.
	 @return The calculated signature.
	 */
	public byte[] edDsaSignContext(byte[] data, boolean preHash, byte[] context) throws CryptoException {
		return getEdDsaEngine().signWithContext(data, preHash, context);
	}

	/**
	 Verifies the integrity of data using a user-supplied digital signature and key, without pre-hashing or context.
	 @param data The data to verify the signature with.
	 @param signature The signature to verify the integrity of the data.
	 @return True if the signature is valid for the given data.
	 */
	public boolean edDsaVerifyNoContext(byte[] data, byte[] signature) throws CryptoException {
		return edDsaVerifyContext(data, signature, false, new byte[0]);
	}

	/**
	 Verifies the integrity of data, context and PreHash flag using a user-supplied digital signature.
	 @param data The data to verify the signature with.
	 @param signature The signature to verify the integrity of the data.
	 @param preHash True if the data is already hashed.
	 @param context Optional context data.
	 @return True if the signature is valid for the given data.
	 */
	public boolean edDsaVerifyContext(byte[] data, byte[] signature, boolean preHash, byte[] context) throws CryptoException {
		return getEdDsaEngine().verifyWithContext(data, signature, preHash, context);
	}

	/**
	 Derives a shared secret from this key and the other key.
	 @param otherKey The other key.
	 @param version The protocol version to use for key derivation.
	 @param label Extra input passed to the engine.
	 @param context Extra input passed to the engine.
	 @param additional Additional associated data.
	 @return The derived secret.
	 */
	public byte[] deriveSharedSecret(EcKeyPair otherKey, int version, byte[] label, byte[] context, byte[] additional) throws CryptoException {
		return getEdDsaEngine().deriveSecret(otherKey, version, label, context, additional);
	}

	/**
	 Derives a shared secret from this key and the other key using the given hash algorithm.
	 @param otherKey The other key.
	 @param hashAlgorithm The hash algorithm to use; SHA256 when null or empty.
	 @param label Extra input passed to the engine.
	 @param additionalInfo Extra input passed to the engine.
	 @param protocolInfo Extra input passed to the engine.
	 @param salt The salt.
	 @param info Extra input passed to the engine.
	 @return The derived secret.
	 */
	public byte[] deriveSharedSecretKdf(EcKeyPair otherKey, String hashAlgorithm, byte[] label, byte[] additionalInfo, byte[] protocolInfo, byte[] salt, byte[] info) throws CryptoException {
		if (hashAlgorithm == null || hashAlgorithm.length() == 0)
			hashAlgorithm = "SHA256";

		return getEdDsaEngine().deriveSecretKdf(otherKey, hashAlgorithm, label, additionalInfo, protocolInfo, salt, info);
	}

	/**
	 Creates a new private and public key for the given curve type, using provider 0.
	 @param curveType The type of curve to generate the key for.
	 @return A new private and public key.
	 */
	public static EcKeyPair generateEdDsaKey(int curveType) throws CryptoException {
		return generateEdDsaKeyWithMode(curveType, 0);
	}

	public static EcKeyPair generateEdDsaKeyWithMode(int curveType, int provider) throws CryptoException {
		if (isFipsMode()) {
			// Curve types 3 and 4 are the EdDSA curves.
			if (curveType == 3 || curveType == 4) {
				throw new CryptoException("EdDSA is unsupported in FIPS mode or CNG.");
			} else {
				EcdsaSigner engine = new EcdsaSigner();
				return engine.generateKey(curveType);
			}
		} else {
			return new DefaultEdDsaEngine().generateKey(curveType);
		}
	}

	/**
	 Initializes the symmetric engine with the specified algorithm, key and IV.
	 @param algorithmName The algorithm name to create to the symmetric engine with.
	 @param blockCipherKey The symmetric cipher key to initialise the cryptographic engine with.
	 @param blockCipherIv The IV.
	 @param isApplicationStream Flag passed on to the engine.
	 @param operation The cipher mode.
	 @param padding The padding mode to use when initialising the symmetric engine.
	 @param provider The provider to use when creating the symmetric engine (0 or 2).
	 @param streamParameters Custom cipher parameters, such as the feedback size.
	 */
	public void initSymmetric(String algorithmName, byte[] blockCipherKey, byte[] blockCipherIv, boolean isApplicationStream, int operation, int padding, int provider, String streamParameters) throws CryptoException {
		String lower = algorithmName.toLowerCase();
		checkSymmetricAlgorithm(lower, provider, operation, padding, streamParameters);
		algorithmId = symmetricIdFromName(lower);

		if (isFipsMode()) {
			engine = new BcfipsSymmetricCipher();
		} else {
			if (provider == 2)
				engine = new JceSymmetricEngine();
			else if (provider == 0)
				engine = new DefaultSymmetricEngine();
			else
				throw new CryptoException("Unsupported provider.");
		}

		getSymmetricEngine().writeHeader(lower, blockCipherKey, blockCipherIv, isApplicationStream, operation, padding, streamParameters);
	}

	/**
	 Encrypts a block of data with the symmetric engine.
	 @param inputBuffer The input buffer.
	 @param write Position passed to the engine.
	 @param available Length passed to the engine.
	 @param finish Should encryption be finalised.
	 @return The encrypted data.
	 */
	public byte[] symmetricEncrypt(byte[] inputBuffer, int write, int available, boolean finish) throws Exception {
		return getSymmetricEngine().encryptBlock(inputBuffer, write, available, finish);
	}

	/**
	 Decrypts a block of data with the symmetric engine.
	 @param inputBuffer The input buffer.
	 @param write Position passed to the engine.
	 @param available Length passed to the engine.
	 @param finish Should decryption be finalised.
	 @return The decrypted data.
	 */
	public byte[] symmetricDecrypt(byte[] inputBuffer, int write, int available, boolean finish) throws Exception {
		return getSymmetricEngine().decryptBlock(inputBuffer, write, available, finish);
	}

	/**
	 Set the parameters of the AEAD or stream cipher.
	 @param tag The tag.
	 @param authDataLength Additional associated data length.
	 @param nonce The nonce.
	 */
	public void setSymmetricParameters(byte[] tag, int authDataLength, byte[] nonce) throws CryptoException {
		getSymmetricEngine().writeMac(tag, authDataLength, nonce);
	}

	/**
	 Encrypts a block of data with the symmetric engine, using its final-block operation.
	 @param inputBuffer The input buffer.
	 @param inputOffset The offset into the input buffer.
	 @param inputLength The number of bytes to process.
	 @param nonceChange Flag passed on to the engine.
	 @return The encrypted data.
	 */
	public byte[] symmetricEncryptFinal(byte[] inputBuffer, int inputOffset, int inputLength, boolean nonceChange) throws Exception {
		return getSymmetricEngine().sealBlock(inputBuffer, inputOffset, inputLength, nonceChange);
	}

	/**
	 Decrypts a block of data with the symmetric engine, using its final-block operation.
	 @param inputBuffer The input buffer.
	 @param inputOffset The offset into the input buffer.
	 @param inputLength The number of bytes to process.
	 @param signatureValid Flag passed on to the engine.
	 @return The decrypted data.
	 */
	public byte[] symmetricDecryptFinal(byte[] inputBuffer, int inputOffset, int inputLength, boolean signatureValid) throws Exception {
		return getSymmetricEngine().openBlock(inputBuffer, inputOffset, inputLength, signatureValid);
	}

	private void checkSymmetricAlgorithm(String operation, int provider, int operation2, int padding, String customBlockCipherParameters) throws CryptoException {
		int id = symmetricIdFromName(operation);
		if (id == -1)
			throw new CryptoException("Could not create symmetric algorithm: \"" + operation + "\" not supported.");

		if (isFipsMode()) {
			if (id != Aes && id != TripleDes && id != GcmIdentifier)
				throw new CryptoException("Symmetric algorithm \"" + operation + "\" is not supported in FIPS compliance mode.");

			else if (operation2 == CipherModeCts)
				throw new CryptoException("CipherMode CTS is not supported in FIPS compliance mode.");

			else if (operation2 == CipherModeOfb && customBlockCipherParameters.contains("FeedbackSize=8"))
				throw new CryptoException("CipherMode 8OFB is not supported in FIPS compliance mode.");

			else if (operation2 == CipherModeXts)
				throw new CryptoException("CipherMode XTS is not supported in Java FIPS compliance mode.");

			else if (id != GcmIdentifier) {
				if (padding == PaddingModeZeros)
					throw new CryptoException("PaddingMode Zeros is not supported in Java FIPS compliance mode.");

				else if (padding != PaddingModeNone && operation2 != CipherModeCbc && operation2 != CipherModeEcb)
					throw new CryptoException("PaddingMode PKCS7/ANSIX923/ISO10126 is not supported when CipherMode is not CBC or ECB in Java FIPS compliance mode.");
			}
		} else {
			if (provider == 2 && id != Aes && id != Des && id != TripleDes && id != CastFive && id != Blowfish && id != Rc4 && id != GcmIdentifier && id != ChaCha20Poly1305)
				throw new CryptoException("Could not create symmetric algorithm: \"" + operation + "\" not supported.");
		}
	}

	/**
	 Generates a random exponent of exponentBits / 8 bytes and returns it
	 together with generator^exponent mod prime. In FIPS mode the pair comes
	 from the FIPS Diffie-Hellman engine.
	 @param generator The generator for the ModExp operation.
	 @param prime The prime modulus for the ModExp operation.
	 @param exponentBits The length of the exponent in bits.
	 @return The exponent at index 0 and the public value at index 1.
	 */
	public static BigInteger[] modPowWithBlinding(BigInteger generator, BigInteger prime, int exponentBits) throws CryptoException {
		if (isFipsMode())
			return DiffieHellman.generateKeyPair(generator, prime, exponentBits);

		BigInteger[] keyPair = new BigInteger[2];
		keyPair[0] = new BigInteger(1, randomBytes(exponentBits / 8));
		keyPair[1] = generator.modPow(keyPair[0], prime);
		return keyPair;
	}

	/**
	 Computes modulo^exponent mod prime. In FIPS mode the FIPS Diffie-Hellman
	 engine computes the secret from all four values.
	 @param modulo The base.
	 @param exponent The private exponent.
	 @param prime The prime modulus.
	 @param generator The generator, used by the FIPS engine.
	 @return The result of the modular exponentiation.
	 */
	public static BigInteger modPow(BigInteger modulo, BigInteger exponent, BigInteger prime, BigInteger generator) throws CryptoException {
		if (isFipsMode())
			return new BigInteger(1, DiffieHellman.computeSecret(modulo, exponent, prime, generator));

		return modulo.modPow(exponent, prime);
	}

	public void fillRandom(byte[] buffer, int start, int length) {
		length = Math.min(length, buffer.length - start);

		byte[] temp = new byte[length];
		if (getRandomSource() != null) {
			getRandomSource().nextBytes(temp);
			System.arraycopy(temp, 0, buffer, start, length);
		}
	}

	/**
	 Initialises the default random generator: the hash DRBG when the
	 configured random engine is 2, otherwise the plain RNG.
	 */
	public void seedDefaultRandom() {
		String algorithm = ByteConstants.randomEngine == 2 ? "hash_drbg" : "rng";
		initRandom(algorithm, new byte[0]);
	}

	/**
	 Initialises the random number generator. In FIPS mode the FIPS generator is
	 used whatever the name; an engine of the right type already in place is kept.
	 @param prefix Identifier of the RNG to initialise to ("hash_drbg" or "rng").
	 @param personalisation Personalisation data for the generator; may be empty.
	 */
	public void initRandom(String prefix, byte[] personalisation) {
		algorithmId = CryptoAlgorithmRng;

		prefix = prefix.toLowerCase();

		if (isFipsMode()) {
			if (engine == null || !(engine instanceof BcfipsRandom)) {
				// Pass the personalisation data on only when there is any.
				if (personalisation.length > 0)
					engine = new BcfipsRandom("default", personalisation);
				else
					engine = new BcfipsRandom("default");
			}
		} else {
			if (prefix.equals("hash_drbg")) {
				if (engine == null || !(engine instanceof HashDrbgEngine)) {
					try {
						engine = new HashDrbgEngine();
					} catch (CryptoException drbgException) {
					}
				}
			} else if (prefix.equals("rng")) {
				if (engine == null || !(engine instanceof DefaultRandomEngine)) {
					if (personalisation.length > 0)
						engine = new DefaultRandomEngine(personalisation);
					else
						engine = new DefaultRandomEngine();
				}
			}
		}

	}

	/**
	 Returns an array of random bytes from the default random generator.
	 @param size The number of bytes the array should contain.
	 @return An array of random bytes.
	 */
	public static byte[] randomBytes(int size) {
		byte[] temp = new byte[size];
		fillRandomBytes(temp, 0, size);
		return temp;
	}

	/**
	 Replaces part of the specified byte[] with random bytes from the default random generator.
	 @param data The specified byte[] to replace the bytes of with random bytes.
	 @param startIndex The index to place the random data at.
	 @param count The number of bytes to replace within the specified byte[].
	 */
	public static void fillRandomBytes(byte[] data, int startIndex, int count) {
		CryptoService rngService = new CryptoService();
		rngService.seedDefaultRandom();
		rngService.fillRandom(data, startIndex, count);
	}

	// Drbg Engine
	/**
	 Returns random data generated by the DRBG engine.
	 @return The generated bytes.
	 */
	public byte[] generateRandom() {
		return getDrbgEngine().generate();
	}

	/**
	 Switches to the DRBG engine, creating a new one unless it is already
	 in use, and passes the entropy on to it.
	 @param entropy Entropy
	 @param size Size of Entropy
	 */
	public void addEntropy(byte[] entropy, int size) throws CryptoException {
		if (algorithmId != CryptoAlgorithmDrbg) {
			engine = new DrbgEngine();
		}

		algorithmId = CryptoAlgorithmDrbg;
		getDrbgEngine().addEntropy(entropy, size);
	}

	/**
	 Passes a range of entropy on to the DRBG engine.
	 @param entropy Entropy
	 @param offset The index in the array at which the entropy starts.
	 @param size Size of Entropy
	 */
	public void addEntropyRange(byte[] entropy, int offset, int size) throws CryptoException {
		getDrbgEngine().addEntropyRange(entropy, offset, size);
	}

	/**
	 Passes entropy on to the DRBG engine.
	 @param entropy Entropy
	 */
	public void addEntropyBytes(byte[] entropy) throws CryptoException {
		getDrbgEngine().addEntropyBytes(entropy);
	}

	/**
	 Generates a derived key using the password-based key derivation function PBKDF2.
	 @param hashAlgorithm The hash algorithm to use e.g. SHA-1, SHA-256.
	 @param password The secret password.
	 @param salt The cryptographic salt.
	 @param iterations The number of iterations.
	 @param keySize The size of the generated key in bytes.
	 @return The generated key.
	 */
	public static byte[] deriveKey(String hashAlgorithm, byte[] password, byte[] salt, int iterations, int keySize) throws CryptoException {
		if (isFipsMode()) {
			if (salt.length < 16) {
				throw new CryptoException("Salt too short. FIPS mode requires that salt must be at least 16 bytes (128 bits), but the salt is only " + salt.length + " bytes.");
			}

			try {
				if (password.length < 14) {
					throw new CryptoException("Password too short. FIPS mode requires that passwords must be at least 14 bytes (112 bits), but the password is only " + password.length + " bytes.");
				}

				if (!StringUtil.isValidUtf8(password)) {
					throw new CryptoException("PBKDF2 requires a UTF8 password string.");
				}

				String passwordString = StringUtil.fromBytes(password);
				return SecretKeyFactory.getInstance("PBKDF2withHmac" + hashAlgorithm.replace("-", ""), "BCFIPS").generateSecret(new PBEKeySpec(passwordString.toCharArray(), salt, iterations, keySize * 8)).getEncoded();
			} catch (Exception ex) {
				throw new CryptoException(ex.getMessage());
			}
		} else {
			Pbkdf2Engine kdf = new Pbkdf2Engine();
			kdf.setHashAlgorithm(hashAlgorithm);
			kdf.setKeyBits(keySize * 8);
			kdf.setPassword(password);
			kdf.setIterations(iterations);
			kdf.setSalt(salt);
			return kdf.derive();
		}
	}

	private static int hashIdFromName(String hashAlgorithmName) {
		if (hashAlgorithmName.equals("sha1") || hashAlgorithmName.equals("sha-1"))
			return Sha1;
		else if (hashAlgorithmName.equals("md5"))
			return Md5;
		else if (hashAlgorithmName.equals("sha256") || hashAlgorithmName.equals("sha-256"))
			return Sha256;
		else if (hashAlgorithmName.equals("sha224") || hashAlgorithmName.equals("sha-224"))
			return Sha224;
		else if (hashAlgorithmName.equals("sha512") || hashAlgorithmName.equals("sha-512"))
			return Sha512;
		else if (hashAlgorithmName.equals("sha512/224") || hashAlgorithmName.equals("sha-512/224"))
			return Sha512224;
		else if (hashAlgorithmName.equals("sha512/256") || hashAlgorithmName.equals("sha-512/256"))
			return Sha512256;
		else if (hashAlgorithmName.equals("sha384") || hashAlgorithmName.equals("sha-384"))
			return Sha384;
		else if (hashAlgorithmName.equals("sha3_224") || hashAlgorithmName.equals("sha3-224"))
			return Sha3224;
		else if (hashAlgorithmName.equals("sha3_256") || hashAlgorithmName.equals("sha3-256"))
			return Sha3256;
		else if (hashAlgorithmName.equals("sha3_384") || hashAlgorithmName.equals("sha3-384"))
			return Sha3384;
		else if (hashAlgorithmName.equals("sha3_512") || hashAlgorithmName.equals("sha3-512"))
			return Sha3512;
		else if (hashAlgorithmName.equals("keccak224"))
			return Keccak224;
		else if (hashAlgorithmName.equals("keccak256"))
			return Keccak256;
		else if (hashAlgorithmName.equals("keccak384"))
			return Keccak384;
		else if (hashAlgorithmName.equals("keccak512"))
			return Keccak512;
		else if (hashAlgorithmName.equals("shake128"))
			return Shake128;
		else if (hashAlgorithmName.equals("shake256"))
			return Shake256;
		else if (hashAlgorithmName.equals("md4"))
			return Md4;
		else if (hashAlgorithmName.equals("md2"))
			return Md2;
		else if (hashAlgorithmName.equals("md5sha1"))
			return MdSha1;
		else if (hashAlgorithmName.equals("blake2b"))
			return Blake2b;
		else if (hashAlgorithmName.equals("ripemd160") || hashAlgorithmName.equals("ripemd-160") || hashAlgorithmName.equals("md160"))
			return Md160;
		return -1;
	}

	// Symmetric crytography
	private static final int Aes = 0;
	private static final int Des = 1;
	private static final int TripleDes = 2;
	private static final int CastFive = 3;
	private static final int Blowfish = 4;
	private static final int Twofish = 5;
	private static final int Idea = 6;
	private static final int Rc4 = 7;
	private static final int Rc2 = 8;
	private static final int Xtea = 10;
	private static final int XxTea = 11;
	private static final int Rijndael = 12;
	private static final int ChaCha20 = 13;
	private static final int Salsa20 = 14;
	private static final int GcmIdentifier = 15;
	private static final int ChaCha20Poly1305 = 16;
	private static final int Tea = 9;

	private static int symmetricIdFromName(String operation) {
		operation = operation.toLowerCase();
		if (operation.equals("aes") || operation.equals("aes-ccm") || operation.equals("aes-ocb"))
			return Aes;
		else if (operation.equals("3des") || operation.equals("tripledes"))
			return TripleDes;
		else if (operation.equals("des"))
			return Des;
		else if (operation.equals("rc2"))
			return Rc2;
		else if (operation.equals("cast5") || operation.equals("cast128"))
			return CastFive;
		else if (operation.equals("blowfish"))
			return Blowfish;
		else if (operation.equals("twofish"))
			return Twofish;
		else if (operation.equals("idea"))
			return Idea;
		else if (operation.equals("rc4") || operation.equals("arcfour"))
			return Rc4;
		else if (operation.equals("tea"))
			return Tea;
		else if (operation.equals("xtea") || operation.equals("blocktea"))
			return Xtea;
		else if (operation.equals("xxtea") || operation.equals("correctedblocktea"))
			return XxTea;
		else if (operation.equals("rijndael"))
			return Rijndael;
		else if (operation.equals("chacha20"))
			return ChaCha20;
		else if (operation.equals("salsa20"))
			return Salsa20;
		else if (operation.equals("aes-gcm"))
			return GcmIdentifier;
		else if (operation.equals("chacha20-poly1305"))
			return ChaCha20Poly1305;

		return -1;
	}

	// Symmetric crytography
	public static int symmetricKeySize(String operation) {
		operation = operation.toLowerCase();
		if (operation.equals("aes") || operation.equals("aes-ccm") || operation.equals("aes-ocb"))
			return 256;
		else if (operation.equals("3des") || operation.equals("tripledes"))
			return 128;
		else if (operation.equals("des"))
			return 64;
		else if (operation.equals("rc2"))
			return 64;
		else if (operation.equals("cast5") || operation.equals("cast128"))
			return 128;
		else if (operation.equals("blowfish"))
			return 128;
		else if (operation.equals("twofish"))
			return 256;
		else if (operation.equals("idea"))
			return 128;
		else if (operation.equals("rc4") || operation.equals("arcfour"))
			return 128;
		else if (operation.equals("tea"))
			return 128;
		else if (operation.equals("xtea") || operation.equals("blocktea"))
			return 128;
		else if (operation.equals("xxtea") || operation.equals("correctedblocktea"))
			return 128;
		else if (operation.equals("rijndael"))
			return 256;
		else if (operation.equals("chacha20"))
			return 256;
		else if (operation.equals("salsa20"))
			return 256;
		else if (operation.equals("aes-gcm"))
			return 256;
		else if (operation.equals("chacha20-poly1305"))
			return 256;

		return -1;
	}
	// Symmetric crytography
	public static int symmetricBlockSize(String operation) {
		operation = operation.toLowerCase();
		if (operation.equals("aes") || operation.equals("aes-ccm") || operation.equals("aes-ocb"))
			return 128;
		else if (operation.equals("3des") || operation.equals("tripledes"))
			return 64;
		else if (operation.equals("des"))
			return 64;
		else if (operation.equals("rc2"))
			return 64;
		else if (operation.equals("cast5") || operation.equals("cast128"))
			return 64;
		else if (operation.equals("blowfish"))
			return 64;
		else if (operation.equals("twofish"))
			return 128;
		else if (operation.equals("idea"))
			return 64;
		else if (operation.equals("rc4") || operation.equals("arcfour"))
			return 64;
		else if (operation.equals("tea"))
			return 64;
		else if (operation.equals("xtea") || operation.equals("blocktea"))
			return 64;
		else if (operation.equals("xxtea") || operation.equals("correctedblocktea"))
			return 64;
		else if (operation.equals("rijndael"))
			return 128;
		else if (operation.equals("chacha20"))
			return 512;
		else if (operation.equals("salsa20"))
			return 512;
		else if (operation.equals("aes-gcm"))
			return 128;
		else if (operation.equals("chacha20-poly1305"))
			return 128;

		return -1;
	}

	public static boolean isValidKeySize(String algorithm, int keySize) {
		return isValidKeySizeForAlgorithm(symmetricIdFromName(algorithm), keySize);
	}

	public static boolean isValidKeySizeForAlgorithm(int algorithmId, int keySize) {
		int minValue = 0;
		int maxValue = 0;
		int modulo = 0;

		if (algorithmId == Aes || algorithmId == GcmIdentifier) {
			minValue = 128;
			maxValue = 256;
			modulo = 64;
		} else if (algorithmId == Rijndael) {
			minValue = 128;
			maxValue = 256;
			modulo = 64;
		} else if (algorithmId == Des) {
			minValue = 64;
			maxValue = 64;
		} else if (algorithmId == ChaCha20 || algorithmId == ChaCha20Poly1305) {
			minValue = 256;
			maxValue = 256;
		} else if (algorithmId == Rc4) {
			minValue = 8;
			maxValue = 2048;
			modulo = 8;
		} else if (algorithmId == XxTea) {
			minValue = 128;
			maxValue = 128;
		} else if (algorithmId == Xtea) {
			minValue = 128;
			maxValue = 128;
		} else if (algorithmId == Twofish) {
			minValue = 128;
			maxValue = 256;
			modulo = 8;
		} else if (algorithmId == Blowfish) {
			minValue = (ByteConstants.allowShortKeys ? 32 : 112);
			maxValue = 448;
			modulo = 1;
		} else if (algorithmId == CryptoService.TripleDes) {
			minValue = 128;
			maxValue = 192;
			modulo = 64;
		} else if (algorithmId == Tea) {
			minValue = 128;
			maxValue = 128;
		} else if (algorithmId == Rc2) {
			minValue = (ByteConstants.allowShortKeys ? 8 : 112);
			maxValue = 128;
			modulo = 8;
		} else if (algorithmId == Idea) {
			minValue = 128;
			maxValue = 128;
		} else if (algorithmId == Salsa20) {
			minValue = 128;
			maxValue = 256;
			modulo = 128;
		} else if (algorithmId == CastFive) {
			minValue = (ByteConstants.allowShortKeys ? 40 : 112);
			maxValue = 128;
			modulo = 8;
		}

		if (keySize < minValue || keySize > maxValue)
			return false;

		else if (modulo != 0) {
			if (keySize % modulo != 0)
				return false;
		}

		return true;
	}

	public static boolean isValidTagSize(String algorithm, int tagSize) {
		return isValidTagSizeForAlgorithm(symmetricIdFromName(algorithm), tagSize);
	}

	public static boolean isValidTagSizeForAlgorithm(int algorithmId, int tagSize) {
		int minValue = 0;
		int maxValue = 0;
		int modulo = 0;

		if (algorithmId == Aes || algorithmId == Rijndael) {
			minValue = 128;
			maxValue = 256;
			modulo = 64;
		} else if (algorithmId == GcmIdentifier) {
			minValue = 128;
			maxValue = 256;
			modulo = 8;
		} else if (algorithmId == Des) {
			minValue = 64;
			maxValue = 64;
		} else if (algorithmId == Idea) {
			minValue = 128;
			maxValue = 128;
		} else if (algorithmId == Rc2) {
			minValue = (ByteConstants.allowShortKeys ? 8 : 112);
			maxValue = 128;
			modulo = 8;
		} else if (algorithmId == Rc4) {
			minValue = (ByteConstants.allowShortKeys ? 8 : 112);
			maxValue = 2048;
			modulo = 8;
		} else if (algorithmId == TripleDes) {
			minValue = 128;
			maxValue = 192;
			modulo = 64;
		} else if (algorithmId == Blowfish) {
			minValue = (ByteConstants.allowShortKeys ? 32 : 112);
			maxValue = 448;
			modulo = 1;
		} else if (algorithmId == Twofish) {
			minValue = 128;
			maxValue = 256;
			modulo = 8;
		} else if (algorithmId == CastFive) {
			minValue = (ByteConstants.allowShortKeys ? 40 : 112);
			maxValue = 128;
			modulo = 8;
		} else if (algorithmId == Tea) {
			minValue = 128;
			maxValue = 128;
		} else if (algorithmId == ChaCha20 || algorithmId == ChaCha20Poly1305) {
			minValue = 256;
			maxValue = 256;
		} else if (algorithmId == Salsa20) {
			minValue = 128;
			maxValue = 256;
			modulo = 128;
		}

		if (tagSize < minValue || tagSize > maxValue)
			return false;

		else if (modulo != 0) {
			if (tagSize % modulo != 0)
				return false;
		}

		return true;
	}
}
