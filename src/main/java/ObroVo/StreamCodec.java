/*
 * Pipeline task that either deflates (level 9) or inflates its first input into its first output,
 * depending on the constructor flag. execute picks the direction, and IOExceptions raised while
 * compressing are rethrown as AsnException. Both directions copy the data in 4096-byte chunks.
 */
package ObroVo;

import java.io.IOException;

class StreamCodec extends PipeTask
{

  public StreamCodec(boolean compress)
  {
    super(0x40202L);
    level = 9;
    this.compress = true;
    this.compress = compress;
  }

  @Override
  public void execute()
    throws AsnException
  {
    SizedInputStream input = getInput(0);
    WindowSink output = getOutput(0);
    try
    {
      if(compress)
        compressStream(input, output);
      else
        decompressStream(input, output);
    }
    catch(IOException ex)
    {
      throw new AsnException(ex);
    }
  }

  private void compressStream(SizedInputStream input, WindowSink output)
    throws IOException
  {
    DeflaterStream deflater = new DeflaterStream(output.getStream(), level, null);
    try
    {
      int count = 0;
      int buffer_size = 4096;
      byte buffer[] = new byte[buffer_size];
      // Reads chunks until read returns 0 or less, passing each one to the deflater.
      for(; (count = input.read(buffer, 0, buffer_size)) > 0; deflater.deflate(buffer, 0, count));
    }
    finally
    {
      // finish sits in finally, so it runs whether or not reading throws.
      deflater.finish();
    }
  }

  private void decompressStream(SizedInputStream input, WindowSink output)
  {
    InflaterStream inflater = new InflaterStream(input.getStream());
    try
    {
      // begin must run before the first read.
      inflater.begin();
      byte buffer[] = new byte[4096];
      int bytesRead;
      // Copies until read returns 0 or less.
      for(; (bytesRead = inflater.read(buffer, 0, buffer.length)) > 0; output.write(buffer, 0, bytesRead));
    }
    finally
    {
      // The inflater is closed even when a read or write throws.
      inflater.close();
    }
  }

  private int level;
  private boolean compress;
}
