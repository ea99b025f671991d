package ObroVo;

/**
 * A PKCS#8 PrivateKeyInfo: SEQUENCE { version INTEGER, privateKeyAlgorithm AlgorithmIdentifier,
 * privateKey OCTET STRING, [0] attributes and [1] publicKey OPTIONAL }; the optional parts are
 * kept in the encoding only.
 */
class PrivateKeyInfo extends ByteBlockBase {
  SignedIntField version = new SignedIntField();
  AlgorithmIdentifier keyAlgorithm = new AlgorithmIdentifier();
  BaseScriptable privateKey = new BaseScriptable();

  public PrivateKeyInfo() {
    this.tag = 48;
  }

  @Override
  public void encode(BitWriter writer) {
    BitWriter body = new BitWriter();
    version.encode(body);
    keyAlgorithm.encode(body);
    privateKey.encode(body);
    body.wrap(tag);
    writer.write(body.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] bytes, int offset) {
    offset = version.decode(bytes, offset);
    if (!version.complete) {
      return offset;
    }
    offset = keyAlgorithm.decode(bytes, offset);
    if (!keyAlgorithm.complete) {
      return offset;
    }
    offset = privateKey.decode(bytes, offset);
    if (!privateKey.complete) {
      return offset;
    }
    while (!atContentEnd(bytes, offset)) {
      int end = BitWriter.elementEnd(bytes, offset, bytes.length);
      if (end < 0) {
        return offset;
      }
      offset = end;
    }
    return finishDecode(bytes, offset);
  }
}
