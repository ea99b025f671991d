/*
 * Plain data holder for a version number, a cipher text and a MAC.
 */
package ObroVo;

class CipherEnvelope {
  public int version;
  public byte[] cipherText;
  public byte[] mac;
}
