package ObroVo;

/**
 * A parameter of a command or a prepared statement: its name, its SQL type (java.sql.Types) and
 * whether it must be given.
 */
final class ParameterDefinition
{
  private final String name;
  private final int sqlType;
  private final boolean required;

  public ParameterDefinition(String name, int sqlType, boolean required)
  {
    this.name = name;
    this.sqlType = sqlType;
    this.required = required;
  }

  public String getName()
  {
    return name;
  }

  public int getSqlType()
  {
    return sqlType;
  }

  public boolean isRequired()
  {
    return required;
  }
}
