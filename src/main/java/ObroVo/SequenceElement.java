package ObroVo;

/**
 * A tagged element: with an inner element, an explicit tag around it; without one, the element
 * under its tag kept whole.
 */
class SequenceElement extends ByteBlockBase {
  ByteBlockBase inner;

  public SequenceElement() {
  }

  public SequenceElement(ByteBlockBase inner) {
    this.inner = inner;
  }

  @Override
  public void encode(BitWriter writer) {
    if (inner == null) {
      super.encode(writer);
      return;
    }
    BitWriter body = new BitWriter();
    inner.encode(body);
    body.wrap(tag);
    writer.write(body.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] bytes, int offset) {
    if (inner == null) {
      return super.decodeContent(bytes, offset);
    }
    offset = inner.decode(bytes, offset);
    return inner.complete ? finishDecode(bytes, offset) : offset;
  }
}
