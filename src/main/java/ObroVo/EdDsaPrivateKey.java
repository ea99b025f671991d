/*
 * Holds raw private and public key bytes with a curve name and curve parameters, exposed as a
 * PrivateKey with algorithm name EdDSA. getEncoded builds a SubjectPublicKeyInfo whose OID is
 * looked up from the curve's name.
 */
package ObroVo;

import java.security.PrivateKey;

class EdDsaPrivateKey implements PrivateKey {
	private byte[] privateKeyBytes;
	private byte[] publicKeyBytes;
	private String curveName;
	private PbeParams curve;

	public EdDsaPrivateKey(byte[] privateKey, byte[] publicKey,
			String curveName, PbeParams curve) {

		this.curve = curve;
		this.privateKeyBytes = privateKey;
		this.publicKeyBytes = publicKey;
		this.curveName = curveName;
	}

	public int getKeySize() {
		// Eight bits per private byte: 32 bytes give 256, and null gives 0.
		return privateKeyBytes == null ? 0 : privateKeyBytes.length * 8;
	}

	@Override
	public byte[] getEncoded() {

		SubjectPublicKeyInfo pki = new SubjectPublicKeyInfo();
		pki.algorithmOid = OidRegistry.lookup(curve.getName());

		pki.algorithmParams = privateKeyBytes;
		pki.subjectKey = publicKeyBytes;
		return pki.encode();
	}

	public byte[] getKeyBytes() {
		return this.privateKeyBytes;
	}

	public PbeParams getCurve() {
		return curve;
	}

	@Override
	public String getAlgorithm() {
		return "EdDSA";
	}

	@Override
	public String getFormat() {
		return "";
	}

}
