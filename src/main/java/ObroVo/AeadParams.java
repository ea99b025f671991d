package ObroVo;

/**
 * Parameters of an authenticated (AEAD) symmetric algorithm: the tag size in bits and the nonce.
 */
public interface AeadParams {
  int getTagBits();

  void setTagBits(int tagBits);

  void setNonce(byte[] nonce);
}
