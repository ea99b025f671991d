package ObroVo;

/**
 * Section that wraps an inner block. Decoding is forwarded to the inner
 * block before this section is completed.
 */
class PrefixedSection extends ByteBlockBase
{
  ByteBlockBase inner = null;
  
  public PrefixedSection()
  {
    this.tag = 160;    
  }

  /**
   * Creates a new instance with the given tag.
   * 
   * @param blockSize The tag.
   */
  public PrefixedSection(int blockSize)
  {
    this.tag = blockSize;
  }
  
  /**
   * Encodes the inner block into a separate writer, encloses it in the
   * tag and appends the result.
   */
  @Override
  public void encode(BitWriter tbrw) throws AsnException
  {
    BitWriter tbtw = new BitWriter();
    this.inner.encode(tbtw);
    tbtw.wrap(tag);
    tbrw.write(tbtw.toByteArray());
  }
  
  /**
   * When called without the object to forward data to, the inner block
   * is created as a plain ByteBlockBase.
   */
  @Override
  public int decode(byte[] buffer, int offset) throws AsnException
  {
    if(this.complete)
      return offset;
    
    offset = super.decode(buffer, offset);
    
    // Create a new instance of the inner if it is not already setup.
    if(this.inner == null)
      this.inner = new ByteBlockBase();
    
    // Forward this to the inner object.
    offset = this.inner.decode(buffer, offset);

    // If the inner object is finished now, complete this.
    if(!this.inner.complete)
      return offset;
    else
      return finishDecode(buffer, offset);
  }
  
  public int decodeWith(byte[] buffer, int offset, ByteBlockBase forwardTo) throws AsnException
  {
    offset = super.decode(buffer, offset);
    
    if(this.inner == null)
      this.inner = forwardTo;
    
    if(!this.inner.complete)
    {
      // Force the block we have to decode.
      offset = this.inner.decode(buffer, offset);
      if(!this.inner.complete)
        return offset;
    }
    
    // Inner has been finished, do completion.
    return this.finishDecode(buffer, offset);
  }
  
  @Override
  protected int skipEncoding(byte[] buffer, int offset)
  {
    return offset;
  }
}
