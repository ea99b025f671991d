package ObroVo;

import java.util.ArrayList;
import java.util.List;

/*
 * A step of a data pipeline: it reads from numbered inputs and writes to numbered outputs, which
 * the pipeline connects before it runs execute. The flags tell the pipeline what kind of step it
 * is.
 */
abstract class PipeTask
{
  protected final long flags;
  private final List<SizedInputStream> inputs = new ArrayList<SizedInputStream>();
  private final List<WindowSink> outputs = new ArrayList<WindowSink>();

  public PipeTask(long flags)
  {
    this.flags = flags;
  }

  public abstract void execute()
    throws AsnException;

  public void setInput(int index, SizedInputStream input)
  {
    while(inputs.size() <= index)
      inputs.add(null);
    inputs.set(index, input);
  }

  public void setOutput(int index, WindowSink output)
  {
    while(outputs.size() <= index)
      outputs.add(null);
    outputs.set(index, output);
  }

  public SizedInputStream getInput(int index)
    throws AsnException
  {
    if(index >= inputs.size() || inputs.get(index) == null)
      throw new AsnException(119, "Input " + index + " is not connected.");
    return inputs.get(index);
  }

  public WindowSink getOutput(int index)
    throws AsnException
  {
    if(index >= outputs.size() || outputs.get(index) == null)
      throw new AsnException(119, "Output " + index + " is not connected.");
    return outputs.get(index);
  }
}
