package ObroVo;

/**
 * A statement a client prepared: its SQL, its parameters and the values bound to them (long
 * data sent for a parameter collects in its value as bytes).
 */
final class PreparedStatementInfo
{
  public final String sql;
  public final ParameterDefinition[] parameters;
  public final Object[] values;

  public PreparedStatementInfo(String sql, ParameterDefinition[] parameters)
  {
    this.sql = sql;
    this.parameters = parameters;
    this.values = new Object[parameters.length];
  }
}
