/*
 * Decodes a byte stream on demand. read pulls decoded bytes from a StreamDecoder, and whenever the
 * decoder asks for input, fillBuffer reads the next source block into inputBuffer and feeds it in.
 * totalRead counts raw source bytes, including those the header and footer helpers read around the
 * encoded body. When a CRC is requested, each decoded byte returned to a caller updates crc, and
 * close compares the result only once the decoder has finished. close also runs onClose for
 * finished streams, and closes the source only after setCloseSource(true).
 */
package ObroVo;

import java.io.IOException;
import java.io.InputStream;

/**
 *
 * <p> Title: BufferedDecodingInputStream</p>
 *
 * <p>Description: Stream of bytes that decodes by using an decoding algorithm.</p>
 *
 */
public class BufferedDecodingInputStream extends InputStream implements ByteCountingStream {
    protected InputStream source;
    protected boolean closeSource=false; //whether to close underlying source upon close
    protected byte[] inputBuffer;
    protected int bytesInBuffer;
    protected boolean closed;
    protected StreamDecoder decoder;
    protected long totalRead = 0;
    protected Crc32 crc = null;
    int expectedCrc = 0;

    private byte[] singleByte = new byte[1];

    /**
     * Must be set before close to take effect; by default the caller keeps ownership of the
     * source.
     */
    public void setCloseSource(boolean value){
      closeSource = value;
    }


    /**
     * Creates a stream with a default decoder and a 4096 byte buffer.
     */
    public BufferedDecodingInputStream(InputStream in) {
        source=in;
        decoder=new StreamDecoder();
        bytesInBuffer=0;
        inputBuffer=new byte[4096];
        closed=false;
    }

    public BufferedDecodingInputStream(InputStream in,
                                       StreamDecoder decoder,
                                       int bufferSize) {
        this.source = in;
        this.decoder = decoder;
        this.bytesInBuffer = 0;
        this.inputBuffer = new byte[bufferSize];
        expectedCrc = 0; //not used
        this.closed = false;
    }

    public BufferedDecodingInputStream(InputStream in,
                                       StreamDecoder decoder,
                                       int bufferSize,
                                       int crc,
                                       boolean checkCrc) {
        this.source = in;
        this.decoder = decoder;
        this.bytesInBuffer = 0;
        this.inputBuffer = new byte[bufferSize];
        // With checkCrc false, crc stays null and expectedCrc stays 0, and either condition makes
        // close skip the comparison.
        if(checkCrc) {
            this.crc  = new Crc32();
            expectedCrc = crc;
        }
        this.closed = false;
    }


    public boolean isClosed() {
        return closed;
    }

    /**
     * Reports if the stream has reached the end yet.
     * @return boolean
     * @throws IOException
     */
    @Override
    public int available() throws IOException {
        if (closed) throw new IOException("Input stream was already closed.");
        // Returns 1 as a hint that more data may follow, not as a byte count; end of data is
        // reported by read returning -1.
        if (decoder.isFinished()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void close() throws IOException {
        if (closed) return;
        try {
        // The check waits until the decoder has finished because crc covers decoded bytes, so a
        // partial read cannot match; a mismatch throws code 127.
        if(expectedCrc != 0 && crc != null && decoder.isFinished()) { //the checksum covers all the data
            if(expectedCrc != crc.getValue()) {
                throw new AsnException(127,"The CRC checksum is incorrect.");
            }
        }
        if (decoder.isFinished()) { //all read
            onClose();
        }
        } finally {
        // Even when the CRC test throws, the finally block still closes an owned source and marks
        // the stream closed, so a second close returns at once.
        if (closeSource) {
          source.close();
        }
        closed = true;
        }
    }

    /**
     * Descendants must implement this to apply footer if necessary
     * @throws IOException
     */
    protected void onClose() throws IOException {}

    /**
     * Reads the next available block of bytes from the input stream.
     * @return int Number of bytes that were read.
     */
    protected int fillBuffer() throws IOException {
      bytesInBuffer=source.read(inputBuffer,0,inputBuffer.length);
      if (bytesInBuffer > 0)
        totalRead += bytesInBuffer;
      if(ignoreEof && bytesInBuffer <= 0) {
        return 0;
      }
      // A negative count marks the end of the source: the decoder is told so and totalRead is left
      // unchanged, while a count of 0 is fed as an empty block.
      if (bytesInBuffer<0){
        decoder.endOfInput();
      }
      else if (bytesInBuffer>-1)
        decoder.feed(inputBuffer,0,bytesInBuffer);
      return bytesInBuffer;
    }

    @Override
    public int read() throws IOException {
        // Masking with 0xFF maps the signed byte to 0–255, which keeps -1 free to signal end of
        // stream.
        if (read(singleByte,0,1)>0)
            return singleByte[0]&0xFF;
        else
            return -1;
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        int readCount;
        if (closed) throw new IOException("Input stream was already closed.");
        if (offset < 0 || offset + length > buf.length) {
          throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
        }
        if (length == 0) return 0;
        // Loops until the decoder yields bytes, reports completion or is refilled; a decoder that
        // neither finishes, produces output nor needs input raises internal error 199.
        while (true) {
            readCount=decoder.decode(buf,offset,length);
            if (crc != null) {
                crc.update(buf, offset, readCount);
            }
            if (readCount>0)
                return readCount;
            if (decoder.isFinished())
                return -1;
            if (!decoder.needsInput())
                throw new AsnException(199,"Internal error.");
            try {
              // With setAllowEmpty(true), a source read that returns no bytes makes read return 0
              // instead of looping again.
              if (fillBuffer()==0 && allowEmpty) return 0;
            }
            catch(AsnException ex){
              if (readCount>0)
                return readCount;
              else
                throw ex;
            }
        }
    }

    /**
     * Skips n bytes from the source stream
     * @param byteCount long
     * @return long
     * @throws IOException
     */
    @Override
    public long skip(long byteCount) throws IOException {
      long haveToSkip=byteCount;
      byte[] buf=new byte[1000];
      int readCount=0;
      // Skips by reading and discarding decoded bytes at most 1000 at a time: skip(2500) reads
      // 1000, 1000 and 500, or returns fewer if the stream ends first.
      while ((readCount=read(buf,0,(int)(haveToSkip>1000?1000:haveToSkip)))>0){
        haveToSkip-=readCount;
        if (haveToSkip==0)
          return byteCount;
      }
      return (byteCount-haveToSkip);
    }

    @Override
    public long getBytesRead() {
      return totalRead;
    }


  private boolean allowEmpty=false;

  public void setAllowEmpty(boolean value) {
    allowEmpty=value;
  }

  /**
   * Takes four raw bytes straight from the source, bypassing the decoder and inputBuffer, and
   * throws if the source ends before all four arrive.
   */
  protected int readLittleEndianInt() throws IOException {
    byte[] ba=new byte[4];
    for (int i=0;i<4;i++){
      int b=source.read();
      totalRead++;
      if (b==-1)
        throw new IOException("Could not read from underlying input stream.");
      ba[i]=(byte)b;
    }
    return bytesToInt(ba,0,4);
  }

  protected int bytesToInt(byte[] bytes, int offset, int length) throws IOException {


    int i=0;
    // Combines bytes from last to first, so the first byte is the least significant: {0x01, 0x02,
    // 0x00, 0x00} gives 0x0201 = 513.
    for (int j=length-1;j>=0;--j)
      i=(i<<8)+(bytes[offset+j]&0xFF);
    return i;
  }

  /**
   * Consumes one raw source byte without decoding it; end of source throws code 102.
   */
  protected void skipHeaderByte() throws IOException {
    if (source.read()!=-1)
      totalRead++;
    else
      throw new AsnException(102,"The header is invalid.");
  }

  private boolean ignoreEof=false;

  protected byte[] readFooter(int length) throws AsnException {
    byte[] ba=new byte[length];
    // The decoder's buffered bytes fill the start of the footer and only the shortfall is read
    // from the source; a short source or an IOException becomes code 127.
    byte[] gotFromDecoder=decoder.takeBuffered(length);
    //put into buffer
    System.arraycopy(gotFromDecoder,0,ba,0,gotFromDecoder.length);
    if (gotFromDecoder.length<length){
      try {
        for (int i = gotFromDecoder.length; i < length; i++) {
          int b = source.read();
          totalRead++;
          if (b == -1)
            throw new AsnException(127,"The footer is truncated or absent.");
          ba[i] = (byte) b;
        }
      }catch(IOException ex){
        throw new AsnException(127,"The footer is truncated or absent.");
      }
    }
    return ba;

  }
}
