package ObroVo;

import java.util.Vector;

/**
 * A command of the remoting server that a metadata factory describes: the database it runs on,
 * its input parameters and its output columns (rows of column properties).
 */
abstract class Command
{
  protected final String database;
  protected final ParameterDefinition[] inputs;
  protected final Vector outputs;

  protected Command(String database, ParameterDefinition[] inputs, Vector outputs)
  {
    this.database = database;
    this.inputs = inputs;
    this.outputs = outputs;
  }

  public String getDatabase()
  {
    return database;
  }

  public ParameterDefinition[] getInputs()
  {
    return inputs;
  }

  public Vector getOutputs()
  {
    return outputs;
  }
}
