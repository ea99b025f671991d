/*
 * Feeds bytes through a DeflaterStream in steps driven by state. State 0 creates the stream
 * (buffer size count, or 4096 when count is not positive) and moves to 3. State 3 passes every
 * byte nextByte yields, unless the buffer is flushed. State 1 finishes the stream and moves to 2.
 * The stream writes its output back through write, which forwards it to the sink if one is set and
 * adds it to totalBytes.
 */
package ObroVo;

class StreamingEncoder extends AbstractStreamEncoder implements EdiParserListener {
  private int windowBits = 16;
  
  private DeflaterStream encoder = null;
  
  private ByteSink sink = null;
  
  public StreamingEncoder(int windowBits) {
    this.windowBits = windowBits;
    this.state = 0;
    this.buffer = new GrowableBitBuffer();
    reset();
  }
  
  @Override
  public int process(byte[] buffer, int offset, int count) throws AsnException {
    try {
      int datum;
      switch (this.state) {
        case 0:
          this.state = 3;
          this.encoder = new DeflaterStream(null, this.windowBits, this, (count > 0) ? count : 4096);
        // No break after case 0, so the first call also drains pending bytes.
        case 3:
          if (isFlushed())
            break;
          while ((datum = nextByte()) != -1)
            this.encoder.write(datum); 
          break;
        case 1:
          if (this.encoder == null)
            this.encoder = new DeflaterStream(null, this.windowBits, this, count);
          this.encoder.finish();
          this.state = 2;
          break;
      } 
    } catch (Exception ex) {
      // Every failure becomes AsnException 104 with one fixed message; process otherwise returns
      // 0.
      throw new AsnException(104, "Error encoding data.");
    } 
    return 0;
  }
  
  public void setSink(ByteSink sink) {
    this.sink = sink;
  }
  
  @Override
  public void write(byte[] buf, int start, int len) {
    if (this.sink != null)
      this.sink.write2(buf, start, len);
    this.totalBytes += len;
  }
}
