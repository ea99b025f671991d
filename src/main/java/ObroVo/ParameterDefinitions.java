package ObroVo;

import java.sql.Types;

/**
 * The input parameters of the metadata commands: the table name, where the command takes the
 * table as a parameter instead of from its settings.
 */
final class ParameterDefinitions
{
  public static ParameterDefinition[] create(boolean tableAsParameter)
  {
    if (tableAsParameter)
    {
      return new ParameterDefinition[] { new ParameterDefinition("TableName", Types.VARCHAR, true) };
    }
    return new ParameterDefinition[0];
  }
}
