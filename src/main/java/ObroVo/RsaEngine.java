package ObroVo;

/**
 * Declares a keyed crypto engine that sets, reads or resets a HostKeySignature key and encrypts,
 * decrypts, digests or verifies byte arrays, taking algorithm and padding names.
 */
public interface RsaEngine {
   void setKey(HostKeySignature key) throws CryptoException;

   void reset();

   HostKeySignature getKey();

   byte[] encrypt(byte[] data, boolean option, byte[] parameters, String algorithm, String padding) throws CryptoException;

   byte[] decrypt(byte[] data, boolean option, byte[] parameters, String algorithm, String padding) throws CryptoException;

   byte[] digest(byte[] data, String algorithm, boolean option, String padding, int length) throws CryptoException;

   boolean verify(byte[] data, byte[] signature, String algorithm, boolean option, String padding, int length, boolean strict) throws CryptoException;
}
