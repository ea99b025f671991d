package ObroVo;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A keyed hash (HMAC) run by the JCE: made for an algorithm name such as HMACSHA512, given its
 * key, then computes the MAC of data.
 */
public class MacEngine {
	private final Mac mac;

	public MacEngine(String algorithm) throws CryptoException {
		try {
			this.mac = Mac.getInstance(jceName(algorithm));
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Unsupported MAC algorithm: " + algorithm + ".");
		}
	}

	/** HMACSHA512 becomes HmacSHA512, HMACSHA3_512 HmacSHA3-512. */
	static String jceName(String algorithm) {
		String n = algorithm.toUpperCase().replace('_', '-');
		return n.startsWith("HMAC") ? "Hmac" + n.substring(4) : n;
	}

	public void init(byte[] key) throws CryptoException {
		try {
			mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
		} catch (GeneralSecurityException e) {
			throw new CryptoException("Invalid MAC key: " + e.getMessage());
		}
	}

	public byte[] compute(byte[] data) {
		return mac.doFinal(data);
	}
}
