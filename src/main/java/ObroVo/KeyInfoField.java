package ObroVo;

/**
 * An X.509 SubjectPublicKeyInfo: SEQUENCE { algorithm AlgorithmIdentifier, subjectPublicKey BIT
 * STRING }.
 */
class KeyInfoField extends ByteBlockBase {
  AlgorithmIdentifier algorithm = new AlgorithmIdentifier();
  ByteBlockWriter publicKey = new ByteBlockWriter();

  public KeyInfoField() {
    this.tag = 48;
  }

  @Override
  public void encode(BitWriter writer) {
    BitWriter body = new BitWriter();
    algorithm.encode(body);
    publicKey.encode(body);
    body.wrap(tag);
    writer.write(body.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] bytes, int offset) {
    offset = algorithm.decode(bytes, offset);
    if (!algorithm.complete) {
      return offset;
    }
    offset = publicKey.decode(bytes, offset);
    return publicKey.complete ? finishDecode(bytes, offset) : offset;
  }
}
