/*
 * Declares block-level cipher operations: writing a header from algorithm, IV, salt, iteration and
 * key-size parameters, encrypting, decrypting, sealing and opening byte ranges given by offset and
 * length with a final-block flag, and writing a MAC.
 */
package ObroVo;

public interface BlockCipherCodec {

    void writeHeader(String algorithm, byte[] iv, byte[] salt, boolean useIV, int nIterations, int nKeySizeBit, String cipherMode) throws CryptoException;

    byte[] encryptBlock(byte[] data, int offset, int length, boolean flush) throws Exception;

    byte[] decryptBlock(byte[] data, int offset, int length, boolean last) throws Exception;

    void writeMac(byte[] data, int offset, byte[] mac) throws CryptoException;

    byte[] sealBlock(byte[] data, int offset, int length, boolean last) throws Exception;

    byte[] openBlock(byte[] data, int offset, int length, boolean isLast) throws Exception;
}
