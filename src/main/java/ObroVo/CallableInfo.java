package ObroVo;

/**
 * The parameters of a stored procedure call, by position (from 0): name, direction (a
 * DatabaseMetaData procedureColumn code, which ParameterMetaData modes share), java.sql.Types
 * code, precision, scale, whether it may be null and its other attributes.
 */
public class CallableInfo
{
  private final ProcedureColumnInfo[] params;

  public CallableInfo(ProcedureColumnInfo[] params)
  {
    this.params = params == null ? new ProcedureColumnInfo[0] : params;
  }

  public int getParamCount()
  {
    return this.params.length;
  }

  public String getParamName(int index) throws ConnectorException2
  {
    return param(index).getColumnName();
  }

  public int getParamMode(int index) throws ConnectorException2
  {
    return param(index).getDirection();
  }

  public int getParamType(int index) throws ConnectorException2
  {
    return param(index).getDataType();
  }

  public int getParamPrecision(int index) throws ConnectorException2
  {
    return param(index).getPrecision();
  }

  public int getParamScale(int index) throws ConnectorException2
  {
    return param(index).getScale();
  }

  public boolean isParamNullable(int index) throws ConnectorException2
  {
    return param(index).isNullable();
  }

  public String getParamAttribute(int index, String name) throws ConnectorException2
  {
    return param(index).getAttribute(name);
  }

  private ProcedureColumnInfo param(int index) throws ConnectorException2
  {
    if (index < 0 || index >= this.params.length)
      throw Messages.create("CallableInfo", "Index [{0}] in the parameter metadata is out of range.", index + 1);
    return this.params[index];
  }
}
