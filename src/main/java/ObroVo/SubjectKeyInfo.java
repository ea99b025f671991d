package ObroVo;

/**
 * A DER SubjectPublicKeyInfo: the encoded AlgorithmIdentifier and the public key bytes, which go
 * into a BIT STRING.
 */
class SubjectKeyInfo {
  byte[] algorithm;
  byte[] publicKey;

  public byte[] encode() {
    byte[] key = publicKey == null ? new byte[0] : publicKey;
    byte[] bits = new byte[key.length + 1];
    System.arraycopy(key, 0, bits, 1, key.length);
    byte[] bitString = AlgorithmIdFactory.tlv(0x03, bits);
    byte[] body = new byte[algorithm.length + bitString.length];
    System.arraycopy(algorithm, 0, body, 0, algorithm.length);
    System.arraycopy(bitString, 0, body, algorithm.length, bitString.length);
    return AlgorithmIdFactory.tlv(0x30, body);
  }
}
