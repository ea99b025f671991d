/*
 * Contract for a byte store: write a password and header, write blocks, flush, and read the bytes
 * back.
 */
package ObroVo;

public interface BinaryStore {
  void write(String password, byte[] header) throws CryptoException;

  void writeBlock(byte[] buf, boolean cleanMode) throws CryptoException;

  void flush() throws CryptoException;

  byte[] read();
}
