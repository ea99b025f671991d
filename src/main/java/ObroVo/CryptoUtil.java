package ObroVo;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.NamedParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.SecretKeySpec;

/**
 * Factory and helpers of the crypto code: digests by name, random bytes, key sizes, EC key
 * pairs and agreement, RSA signatures, HMAC and PBKDF2, and the AES-CCM cipher.
 */
public final class CryptoUtil {
	private static final SecureRandom RANDOM = new SecureRandom();

	private CryptoUtil() {
	}

	// ---- key sizes ----

	public static boolean containsIndex(KeySizes[] sizes, int size) {
		return KeySizes.isLegal(sizes, size);
	}

	/** Rejects a size outside the legal ranges, naming them. */
	public static void onInvalidIndex(KeySizes[] sizes) {
		StringBuilder sb = new StringBuilder();
		for (KeySizes s : sizes == null ? new KeySizes[0] : sizes) {
			sb.append(sb.length() > 0 ? ", " : "").append(s.minSize).append('-').append(s.maxSize);
		}
		throw new ProtocolException("Invalid key size. Legal sizes (bits): " + sb + ".");
	}

	public static byte[] toUnsignedBytes(BigInteger value) {
		byte[] bytes = value.toByteArray();
		return bytes.length > 1 && bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes;
	}

	// ---- random ----

	public static byte[] randomBytes(int count) {
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	public static void fillRandom(byte[] target, int offset, int length) {
		System.arraycopy(randomBytes(length), 0, target, offset, length);
	}

	/** The random generator that ByteConstants.randomEngine selects (2: Hash_DRBG, else the default). */
	public static RandomSource getRandomSource() throws CryptoException {
		return ByteConstants.randomEngine == 2 ? new HashDrbgEngine() : new DefaultRandomEngine();
	}

	// ---- digests ----

	/** The digest of a name: sha1 ... sha512, sha3_256, md2, md4, md5, ripemd160, blake2b. */
	public static AbstractByteTransform getDigest(String algorithm) throws CryptoException {
		String n = algorithm.toLowerCase().replace("-", "");
		try {
			if (n.equals("md4")) {
				return new Md4Digest();
			}
			if (n.equals("ripemd160")) {
				return new RipeMd160Digest();
			}
			if (n.startsWith("blake2b")) {
				return new Blake2bDigest();
			}
			if (n.equals("sha512_224") || n.equals("sha512_256")) {
				return new ProviderHashAlgorithm("sha-512/" + n.substring(7), null);
			}
			return new ProviderHashAlgorithm(algorithm, null);
		} catch (ProtocolException e) {
			throw new CryptoException(e.getMessage(), e);
		}
	}

	/** The finished result of a digest. */
	public static byte[] getResult(AbstractByteTransform digest) {
		return digest.getOutputBuffer().clone();
	}

	public static byte[] hash(String algorithm, byte[] data) {
		try {
			AbstractByteTransform digest = getDigest(algorithm);
			digest.decompress(data, 0, data.length);
			return getResult(digest);
		} catch (CryptoException e) {
			throw new ProtocolException(e.getMessage());
		}
	}

	/** The size in bits of a digest (of the hash under an HMAC name; md5sha1 is both). */
	public static int digestBits(String algorithm) {
		String n = algorithm.toLowerCase();
		if (n.startsWith("hmac")) {
			n = n.substring(4);
		}
		if (n.equals("md5sha1")) {
			return digestBits("md5") + digestBits("sha1");
		}
		try {
			return getDigest(n).getOutputLength();
		} catch (CryptoException e) {
			throw new ProtocolException(e.getMessage());
		}
	}

	// ---- EC keys ----

	/** Parameters of an EC key exchange on a curve (EcKeyPair curve types); select the curve later if the name is empty. */
	public static SlotHolder getCurveParameters(String curveName) {
		SlotHolder parameters = new SlotHolder() {
		};
		parameters.legalKeySizes = new KeySizes[] { new KeySizes(0, 6, 1) };
		parameters.keySizeBits = EcKeyPair.getCurveId(curveName);
		return parameters;
	}

	public static void selectCurve(SlotHolder parameters, int curveType) {
		parameters.setIndex(curveType);
	}

	public static EcKeyPair generateKeyPair(SlotHolder parameters, boolean includePrivate) throws CryptoException {
		int curve = parameters.keySizeBits;
		EcKeyPair.checkCurve(curve);
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance(EcKeyPair.keyAlgorithm(curve));
			if (EcKeyPair.isNistCurve(curve)) {
				generator.initialize(new ECGenParameterSpec(EcKeyPair.getCurveName(curve)), RANDOM);
			} else {
				generator.initialize(new NamedParameterSpec(EcKeyPair.getCurveName(curve)), RANDOM);
			}
			return EcKeyPair.fromKeyPair(curve, generator.generateKeyPair(), includePrivate);
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Could not generate the EC key: " + e.getMessage(), e);
		}
	}

	/** The shared secret of our private key and the peer's public key (ECDH or XDH). */
	public static byte[] agree(EcKeyPair own, EcKeyPair peer) throws CryptoException {
		try {
			KeyAgreement agreement = KeyAgreement.getInstance(EcKeyPair.isNistCurve(own.curveType) ? "ECDH" : "XDH");
			agreement.init(own.toPrivateKey(null));
			agreement.doPhase(peer.toPublicKey(null), true);
			return agreement.generateSecret();
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Key agreement failed: " + e.getMessage(), e);
		}
	}

	// ---- signatures ----

	/** Checks an RSA PKCS#1 signature of the data with the public key (modulus and exponent). */
	public static boolean verifyRsa(HostKeySignature key, byte[] signature, byte[] data, String hashAlgorithm) {
		try {
			RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(1, key.modulus), new BigInteger(1, key.exponent));
			Signature verifier = Signature.getInstance(signatureName(hashAlgorithm, "RSA"));
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec));
			verifier.update(data);
			return verifier.verify(signature);
		} catch (GeneralSecurityException e) {
			return false;
		}
	}

	/** Signs the data with the private key and a hash (sha1, sha256 ...): PKCS#1 for RSA, ECDSA for EC. */
	public static byte[] sign(PrivateKey key, byte[] data, String hashAlgorithm) throws CryptoException {
		if (key == null) {
			throw new CryptoException("The certificate has no private key.");
		}
		try {
			Signature signer = Signature.getInstance(signatureName(hashAlgorithm, key.getAlgorithm()));
			signer.initSign(key);
			signer.update(data);
			return signer.sign();
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Signing failed: " + e.getMessage(), e);
		}
	}

	/** SHA256withRSA for ("sha256", "RSA"), SHA1withECDSA for ("SHA1", "EC"). */
	static String signatureName(String hashAlgorithm, String keyAlgorithm) {
		String hash = hashAlgorithm.toUpperCase().replace("-", "");
		return hash + "with" + (keyAlgorithm.equalsIgnoreCase("EC") ? "ECDSA" : keyAlgorithm.toUpperCase());
	}

	// ---- MAC, key derivation and AEAD ----

	public static MacEngine createMac(String algorithm) throws CryptoException {
		return new MacEngine(algorithm);
	}

	public static void initMac(MacEngine mac, byte[] key) throws CryptoException {
		mac.init(key);
	}

	/** PBKDF2 (RFC 8018) with an HMAC such as HMACSHA512: keySize bytes from the password and salt. */
	public static byte[] deriveKey(int iterations, String hmacAlgorithm, byte[] password, byte[] salt, int keySize) throws CryptoException {
		MacEngine mac = createMac(hmacAlgorithm);
		mac.init(password);
		byte[] key = new byte[keySize];
		int offset = 0;
		for (int block = 1; offset < keySize; block++) {
			byte[] input = Arrays.copyOf(salt, salt.length + 4);
			StringUtil.writeLong(block, input, salt.length, 4);
			byte[] u = mac.compute(input);
			byte[] t = u.clone();
			for (int i = 1; i < iterations; i++) {
				u = mac.compute(u);
				for (int j = 0; j < t.length; j++) {
					t[j] ^= u[j];
				}
			}
			int n = Math.min(t.length, keySize - offset);
			System.arraycopy(t, 0, key, offset, n);
			offset += n;
		}
		return key;
	}

	/** A cipher by name; AES-CCM is the one supported. */
	public static IAeadCipher createCipher(String name) throws CryptoException {
		if (!name.equalsIgnoreCase("AES-CCM")) {
			throw new CryptoException("Unsupported cipher: " + name + ".");
		}
		return new AesCcm();
	}

	/** AES in CCM mode (NIST SP 800-38C) for decryption: counter mode plus a CBC-MAC tag. */
	private static final class AesCcm implements IAeadCipher {
		private int tagBytes = 16;
		private Cipher aes;
		private byte[] nonce;
		private byte[] associatedData;
		private byte[] tag;

		public void setTagBits(int bits) {
			this.tagBytes = bits / 8;
		}

		public IAeadCipher init(byte[] key, byte[] nonce, byte[] associatedData, byte[] tag) throws CryptoException {
			if (nonce.length < 7 || nonce.length > 13 || tagBytes < 4 || tagBytes > 16 || tagBytes % 2 != 0) {
				throw new CryptoException("Invalid AES-CCM nonce or tag size.");
			}
			try {
				this.aes = Cipher.getInstance("AES/ECB/NoPadding");
				this.aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			} catch (GeneralSecurityException e) {
				throw new CryptoException("Invalid AES key: " + e.getMessage(), e);
			}
			this.nonce = nonce.clone();
			this.associatedData = associatedData == null ? new byte[0] : associatedData;
			this.tag = tag;
			return this;
		}

		public byte[] doFinal(byte[] data, int offset, int length) throws CryptoException {
			int l = 15 - nonce.length;
			byte[] plain = new byte[length];
			for (int i = 0; i * 16 < length; i++) {
				byte[] s = block(counter(l, i + 1));
				for (int j = 0; j < 16 && i * 16 + j < length; j++) {
					plain[i * 16 + j] = (byte) (data[offset + i * 16 + j] ^ s[j]);
				}
			}
			byte[] s0 = block(counter(l, 0));
			byte[] mac = cbcMac(l, plain);
			byte[] expected = new byte[tagBytes];
			for (int j = 0; j < tagBytes; j++) {
				expected[j] = (byte) (mac[j] ^ s0[j]);
			}
			if (tag == null || !MessageDigest.isEqual(expected, Arrays.copyOf(tag, Math.min(tag.length, tagBytes)))) {
				throw new CryptoException("AES-CCM authentication failed.");
			}
			return plain;
		}

		private byte[] counter(int l, int index) {
			byte[] a = new byte[16];
			a[0] = (byte) (l - 1);
			System.arraycopy(nonce, 0, a, 1, nonce.length);
			StringUtil.writeLong(index, a, 16 - l, l);
			return a;
		}

		private byte[] cbcMac(int l, byte[] plain) throws CryptoException {
			byte[] b0 = new byte[16];
			b0[0] = (byte) ((associatedData.length > 0 ? 0x40 : 0) | ((tagBytes - 2) / 2) << 3 | (l - 1));
			System.arraycopy(nonce, 0, b0, 1, nonce.length);
			StringUtil.writeLong(plain.length, b0, 16 - l, l);
			BufferedOutput input = new BufferedOutput();
			input.append(b0);
			if (associatedData.length > 0) {
				input.append(StringUtil.toBytes(associatedData.length, 2));
				input.append(associatedData);
				pad(input);
			}
			input.append(plain);
			pad(input);
			byte[] all = input.toByteArray();
			byte[] x = new byte[16];
			for (int i = 0; i < all.length; i += 16) {
				for (int j = 0; j < 16; j++) {
					x[j] ^= all[i + j];
				}
				x = block(x);
			}
			return x;
		}

		private static void pad(BufferedOutput out) {
			while (out.size() % 16 != 0) {
				out.append((byte) 0);
			}
		}

		private byte[] block(byte[] input) throws CryptoException {
			try {
				return aes.doFinal(input);
			} catch (GeneralSecurityException e) {
				throw new CryptoException("AES failed: " + e.getMessage(), e);
			}
		}
	}
}
