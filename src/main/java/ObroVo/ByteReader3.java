/*
 * Declares single-byte and buffered reads that fail with AsnException.
 */
package ObroVo;

interface ByteReader3 {

  public int read()
      throws AsnException;

  public int read(byte[] buff, int offset)
      throws AsnException;
  
}
