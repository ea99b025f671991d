package ObroVo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

/**
 * File and certificate helpers of the PKI code: reading files and PEM text, the private key of
 * a certificate, comparing distinguished names, and X.509 signatures by algorithm OID.
 */
public final class FileUtil {
	/** Signature algorithm OIDs and their JCA names. */
	private static final String[][] SIGNATURE_ALGORITHMS = {
		{ "1.2.840.113549.1.1.5", "SHA1withRSA" }, { "1.2.840.113549.1.1.11", "SHA256withRSA" },
		{ "1.2.840.113549.1.1.12", "SHA384withRSA" }, { "1.2.840.113549.1.1.13", "SHA512withRSA" },
		{ "1.2.840.113549.1.1.4", "MD5withRSA" }, { "1.2.840.10045.4.1", "SHA1withECDSA" },
		{ "1.2.840.10045.4.3.2", "SHA256withECDSA" }, { "1.2.840.10045.4.3.3", "SHA384withECDSA" },
		{ "1.2.840.10045.4.3.4", "SHA512withECDSA" }, { "1.2.840.10040.4.3", "SHA1withDSA" } };

	/** The key algorithms tried on a key of unknown type. */
	private static final String[] KEY_ALGORITHMS = { "RSA", "EC", "DSA", "Ed25519", "Ed448", "X25519", "X448" };

	private FileUtil() {
	}

	public static byte[] readFile(String path) throws IOException {
		return Files.readAllBytes(Paths.get(path));
	}

	/** The bytes of the PEM block with the label, or of the whole text read as Base64 when it has no PEM armour. */
	public static byte[] decodePem(String text, String label) {
		String begin = "-----BEGIN " + label + "-----";
		int start = text.indexOf(begin);
		if (start < 0) {
			return Base64.getMimeDecoder().decode(text.trim());
		}
		return StringUtil.pemToDer(StringUtil.toBytes(text), label);
	}

	public static PrivateKey getPrivateKey(Certificate certificate) {
		return certificate.getKeyInfo().getPrivateKey();
	}

	/** A distinguished name as text (RFC 2253). */
	public static String nameToString(X500Principal name) {
		return name == null ? "" : name.getName(X500Principal.RFC2253);
	}

	/** The extensions as NamedBytes: the OID, the extension value, and whether it is marked critical. */
	public static Vector toExtensionVector(ExtensionList extensions) {
		Vector result = new Vector();
		for (int i = 0; i < extensions.size(); i++) {
			PrefixedStreamCodec extension = (PrefixedStreamCodec) extensions.get(i);
			result.add(new NamedBytes(extension.prefixCodec.oid, extension.suffixCodec.data, extension.flagCodec.isPresent()));
		}
		return result;
	}

	/**
	 * Loads the keys of PEM text into the key: a PRIVATE KEY block (PKCS#8), a PUBLIC KEY block or
	 * a CERTIFICATE, whose public key is taken.
	 */
	public static void loadKey(CertificateKey key, String pem) {
		try {
			if (pem.contains("-----BEGIN CERTIFICATE-----")) {
				key.publicKey = CertificateFactory.getInstance("X.509")
						.generateCertificate(new ByteArrayInputStream(decodePem(pem, "CERTIFICATE"))).getPublicKey();
			}
			if (pem.contains("-----BEGIN PUBLIC KEY-----")) {
				byte[] der = decodePem(pem, "PUBLIC KEY");
				for (String algorithm : KEY_ALGORITHMS) {
					try {
						key.publicKey = KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(der));
						break;
					} catch (GeneralSecurityException e) {
						// another algorithm
					}
				}
			}
			if (pem.contains("-----BEGIN PRIVATE KEY-----")) {
				byte[] der = decodePem(pem, "PRIVATE KEY");
				for (String algorithm : KEY_ALGORITHMS) {
					try {
						key.privateKey = KeyFactory.getInstance(algorithm).generatePrivate(new PKCS8EncodedKeySpec(der));
						break;
					} catch (GeneralSecurityException e) {
						// another algorithm
					}
				}
			}
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new AsnException(e, 280, "The key could not be read: " + e.getMessage());
		}
		if (key.publicKey == null && key.privateKey == null) {
			throw new AsnException(280, "No key found in the PEM text.");
		}
	}

	/** Compares two distinguished names as names (case and blanks around separators aside). */
	public static boolean namesEqual(String a, String b) {
		if (a == null || b == null) {
			return a == b;
		}
		try {
			return new LdapName(a).equals(new LdapName(b));
		} catch (InvalidNameException e) {
			return a.trim().equalsIgnoreCase(b.trim());
		}
	}

	/** Signs the data with the hash and key, and sets the signature algorithm into alg. */
	public static byte[] sign(byte[] data, String hashAlgorithm, PrivateKey key, AlgorithmIdentifier alg) throws CryptoException {
		String name = CryptoUtil.signatureName(hashAlgorithm, key.getAlgorithm());
		for (String[] entry : SIGNATURE_ALGORITHMS) {
			if (entry[1].equalsIgnoreCase(name)) {
				alg.algorithm.oid = entry[0];
				return CryptoUtil.sign(key, data, hashAlgorithm);
			}
		}
		throw new CryptoException("Unsupported signature algorithm: " + name + ".");
	}

	/**
	 * Verifies an X.509 signature (the BIT STRING, encoded or as its content) of the data with the
	 * certificate's public key; a wrong signature is an AsnException.
	 */
	public static void verifySignature(byte[] signature, byte[] data, String algorithmOid, Certificate certificate) throws CryptoException {
		String name = null;
		for (String[] entry : SIGNATURE_ALGORITHMS) {
			if (entry[0].equals(algorithmOid)) {
				name = entry[1];
			}
		}
		if (name == null) {
			throw new CryptoException("Unsupported signature algorithm: " + algorithmOid + ".");
		}
		try {
			Signature verifier = Signature.getInstance(name);
			verifier.initVerify(certificate.getPublicKey());
			verifier.update(data);
			if (!verifier.verify(bitStringContent(signature))) {
				throw new AsnException(280, "Invalid signature value");
			}
		} catch (GeneralSecurityException e) {
			throw new CryptoException("The signature could not be verified: " + e.getMessage(), e);
		}
	}

	/** The signature bytes of an encoded BIT STRING (tag 3, length, unused-bits byte), or the bytes as given. */
	private static byte[] bitStringContent(byte[] value) {
		if (value.length < 3 || value[0] != 3) {
			return value;
		}
		int lengthByte = value[1] & 0xff;
		int header = lengthByte < 0x80 ? 2 : 2 + (lengthByte & 0x7f);
		int length = lengthByte < 0x80 ? lengthByte : StringUtil.toInt(value, 2, lengthByte & 0x7f);
		if (header + length != value.length) {
			return value;
		}
		return Arrays.copyOfRange(value, header + 1, value.length);
	}

	/**
	 * Checks a host's X.509 certificate: its validity period, its chain (the certificate, then the
	 * Certificate or X509Certificate objects in chain) against a trust store (a key store file of
	 * the store type, PFX_FILE or JKS_FILE; an empty path is the JDK's default trust store) with
	 * the trust manager's authentication type (empty: "UNKNOWN"), and, when hostName is given, the
	 * host name against its subject alternative names. type[0] gets "X.509" and path[0] the
	 * subjects of the chain. Returns 0 when valid, 1 outside the validity period, 2 not trusted,
	 * 3 when the host name does not match.
	 */
	public static int validateHostCertificate(Certificate certificate, Vector chain, String hostName, String trustStore,
			int trustStoreType, String trustStorePassword, String authType, String[] type, String[] path) {
		X509Certificate leaf = certificate.getX509Certificate();
		if (leaf == null) {
			return 2;
		}
		Vector<X509Certificate> all = new Vector<X509Certificate>();
		all.add(leaf);
		for (int i = 0; chain != null && i < chain.size(); i++) {
			Object c = chain.get(i);
			X509Certificate x = (c instanceof Certificate) ? ((Certificate) c).getX509Certificate() : (X509Certificate) c;
			if (x != null) {
				all.add(x);
			}
		}
		StringBuilder subjects = new StringBuilder();
		for (X509Certificate x : all) {
			subjects.append(subjects.length() > 0 ? " -> " : "").append(x.getSubjectX500Principal().getName());
		}
		if (type != null && type.length > 0) {
			type[0] = "X.509";
		}
		if (path != null && path.length > 0) {
			path[0] = subjects.toString();
		}
		if (certificate.getValidityStatus() != 0) {
			return 1;
		}
		try {
			KeyStore store = null;
			if (trustStore != null && trustStore.length() > 0) {
				store = KeyStore.getInstance(trustStoreType == Certificate.JKS_FILE ? "JKS" : trustStoreType == Certificate.PFX_FILE ? "PKCS12" : KeyStore.getDefaultType());
				store.load(new ByteArrayInputStream(readFile(trustStore)), trustStorePassword == null ? null : trustStorePassword.toCharArray());
			}
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(store);
			boolean trusted = false;
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					((X509TrustManager) manager).checkServerTrusted(all.toArray(new X509Certificate[all.size()]),
							authType == null || authType.length() == 0 ? "UNKNOWN" : authType);
					trusted = true;
					break;
				}
			}
			if (!trusted) {
				return 2;
			}
		} catch (Exception e) {
			return 2;
		}
		return (hostName == null || hostName.length() == 0 || hostMatches(leaf, hostName)) ? 0 : 3;
	}

	/** Whether a DNS (wildcards of one label allowed) or IP subject alternative name of the certificate is the host. */
	public static boolean hostMatches(X509Certificate certificate, String host) {
		try {
			Collection<List<?>> names = certificate.getSubjectAlternativeNames();
			if (names == null) {
				return false;
			}
			String h = host.toLowerCase();
			for (List<?> entry : names) {
				int kind = ((Integer) entry.get(0)).intValue();
				String name = String.valueOf(entry.get(1)).toLowerCase();
				if (kind == 7 && name.equals(h)) {
					return true;
				}
				if (kind == 2 && (name.equals(h) || (name.startsWith("*.") && h.indexOf('.') > 0 && h.substring(h.indexOf('.')).equals(name.substring(1))))) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}
}
