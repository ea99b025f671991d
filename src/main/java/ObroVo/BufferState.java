/*
 * Mutable holder of public fields with no behaviour; by default every array is null, counters and
 * sizes are zero, finished is true and status is -1.
 */
package ObroVo;

public class BufferState
{
  public byte[] data = null;
  public byte[] iv = null;
  public byte[] key = null;
  
  public byte[] hash = null;
  public int blockSize = 0;
  public int rounds = 0;
  
  public boolean finished = true;
  public long totalIn = 0L;
  public long totalOut = 0L;
  public long[] inputLengths = null;
  public long[] outputLengths = null;
  
  public byte[] window = null;
  public int[] tables = null;
  
  public int position = 0;
  public int status = -1;
}
