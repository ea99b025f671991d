/*
 * Contract for an engine that takes a DsaKey through init, then encrypts or verifies byte content.
 */
package ObroVo;

public interface DsaEngine {
	void init(DsaKey key) throws CryptoException;
	void reset();
	DsaKey getParameters();
	byte[] encrypt(byte[] content, String encoding, int step) throws CryptoException;
	boolean verify(byte[] content, byte[] buf, String encoding) throws CryptoException;
}
