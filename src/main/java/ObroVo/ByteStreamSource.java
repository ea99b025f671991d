/*
 * Declares a byte source that takes an encoding, fills caller buffers, resets, exposes its buffer
 * and can be copied.
 */
package ObroVo;

public interface ByteStreamSource {
    void setEncoding(String encoding) throws CryptoException;

    void fill(byte[] buffer, int offset, int length, boolean isFinal) throws CryptoException;

    void reset() throws CryptoException;

    byte[] getBuffer();

    ByteStreamSource copy() throws AsnException;
}
