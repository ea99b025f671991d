package ObroVo;

class SequenceCodec extends ByteBlockBase
{
  DefaultResponseBase firstCodec;
  DefaultHsaAdapter secondCodec;
  
  public SequenceCodec()
  {
    this.firstCodec = new DefaultResponseBase();
    this.secondCodec = new DefaultHsaAdapter();
    this.tag = 48;
  }
  
  @Override
  public void encode(final BitWriter stream) throws AsnException
  {
    final BitWriter temp = new BitWriter();
    this.firstCodec.encode(temp);
    this.secondCodec.encode(temp);
    temp.wrap(this.tag);
    stream.write(temp.toByteArray());
  }
  
  @Override
  protected int decode(final byte[] data, int offset)
  {
    offset = this.firstCodec.parse(data, offset);
    if (!this.firstCodec.matched)
    {
      return offset;
    }
    offset = this.secondCodec.parse(data, offset);
    if (!this.secondCodec.matched)
    {
      return offset;
    }
    return this.decodeEnd(data, offset);
  }
}
