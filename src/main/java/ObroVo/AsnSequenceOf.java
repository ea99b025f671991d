package ObroVo;

import java.util.Vector;

/**
 * An ASN.1 SEQUENCE OF (or, with tag 49, SET OF): the elements in order. Subclasses give the
 * element type with newElement, which decoding calls for each element it meets.
 */
class AsnSequenceOf extends ByteBlockBase {
  Vector elements = new Vector();
  private ByteBlockBase pending;

  public AsnSequenceOf() {
    this.tag = 48;
  }

  /** A new, empty element of the type this list holds. */
  protected ByteBlockBase newElement() {
    return new ByteBlockBase();
  }

  public int size() {
    return elements.size();
  }

  public Object get(int index) {
    return elements.get(index);
  }

  public void add(ByteBlockBase element) {
    elements.add(element);
  }

  @Override
  public void encode(BitWriter writer) {
    BitWriter body = new BitWriter();
    for (int i = 0; i < elements.size(); i++) {
      ((ByteBlockBase) elements.get(i)).encode(body);
    }
    body.wrap(this.tag);
    writer.write(body.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] bytes, int offset) {
    while (true) {
      if (pending == null) {
        if (atContentEnd(bytes, offset)) {
          return finishDecode(bytes, offset);
        }
        if (offset >= bytes.length) {
          return offset;
        }
        pending = newElement();
      }
      offset = pending.decode(bytes, offset);
      if (!pending.complete) {
        return offset;
      }
      elements.add(pending);
      pending = null;
    }
  }
}
