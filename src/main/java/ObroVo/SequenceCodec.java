/*
 * Encodes and decodes an ASN.1 structure made of two child codecs in order, wrapped in tag 48,
 * which is 0x30, the constructed SEQUENCE tag.
 */
package ObroVo;

class SequenceCodec extends ByteBlockBase
{
  DefaultResponseBase firstCodec;
  BaseScriptable secondCodec;
  
  public SequenceCodec()
  {
    this.firstCodec = new DefaultResponseBase();
    this.secondCodec = new BaseScriptable();
    this.tag = 48;
  }
  
  @Override
  public void encode(final BitWriter stream) throws AsnException
  {
    // The children are encoded into a temporary writer so that wrap can enclose their combined
    // bytes before anything reaches the stream.
    final BitWriter temp = new BitWriter();
    this.firstCodec.encode(temp);
    this.secondCodec.encode(temp);
    temp.wrap(this.tag);
    stream.write(temp.toByteArray());
  }
  
  @Override
  protected int decodeContent(final byte[] data, int offset)
  {
    offset = this.firstCodec.decode(data, offset);
    // If a child is incomplete, the offset reached so far is returned without calling
    // finishDecode, and the second child is left untouched.
    if (!this.firstCodec.complete)
    {
      return offset;
    }
    offset = this.secondCodec.decode(data, offset);
    if (!this.secondCodec.complete)
    {
      return offset;
    }
    return this.finishDecode(data, offset);
  }
}
