/*
 * Base for query commands bound to one connection: subclasses implement fetch(int), and can read
 * the parameters and settings, which stay null until their setters run.
 */
package ObroVo;

abstract class AbstractQueryCommand {
  protected CoreConnection connection;
  protected EmptyList parameters;
  protected ProtocolRequest settings;

  public AbstractQueryCommand(CoreConnection connection) {
    this.connection = connection;
  }

  public abstract ColumnAlterSpec fetch(int i) throws Exception;

  public void setParameters(EmptyList parameters) {
    this.parameters = parameters;
  }

  public void setSettings(ProtocolRequest settings) {
    this.settings = settings;
  }
}
