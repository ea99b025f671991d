package ObroVo;

/*
 * Base of the encoders that take their input in pieces. encode queues the bytes in the buffer
 * and calls process, which takes them out again with nextByte; finish moves to the finishing
 * state and calls process once more. States: 0 not started, 3 coding, 1 finishing, 2 finished.
 * The coded output comes back through write, which the subclass implements; as a ByteSink the
 * encoder takes it through write2 as well.
 */
abstract class AbstractStreamEncoder implements ByteSink {
  protected int state = 0;

  protected GrowableBitBuffer buffer = null;

  protected long totalBytes = 0;

  private final byte[] single = new byte[1];

  public abstract int process(byte[] buffer, int offset, int count) throws AsnException;

  public abstract void write(byte[] buf, int start, int len);

  @Override
  public void write2(byte[] buf, int off, int len) {
    write(buf, off, len);
  }

  public void reset() {
    this.state = 0;
    this.totalBytes = 0;
    if (this.buffer != null)
      this.buffer.reset();
  }

  public int encode(byte[] data, int offset, int count) throws AsnException {
    if (this.state == 1 || this.state == 2)
      throw new AsnException(104, "The encoder was already finished.");
    for (int i = 0; i < count; i++)
      this.buffer.writeBits(data[offset + i] & 0xFF, 8);
    this.buffer.flush();
    return process(data, offset, count);
  }

  public void finish() throws AsnException {
    if (this.state == 2)
      return;
    this.state = 1;
    process(null, 0, 0);
  }

  /**
   * True when no queued input is left.
   */
  protected boolean isFlushed() {
    return this.buffer.isEmpty();
  }

  protected int nextByte() {
    return (this.buffer.read(this.single, 0, 1) == 1) ? (this.single[0] & 0xFF) : -1;
  }
}
