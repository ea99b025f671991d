package ObroVo;

import java.sql.JDBCType;

/**
 * Names of java.sql.Types codes, as JDBC spells them (VARCHAR, INTEGER, ...), for parameter
 * metadata and the parameter log. A code that JDBC does not define is an error.
 */
class SqlTypeNames
{
  public static String getTypeName(int sqlType) throws ConnectorException2
  {
    try
    {
      return JDBCType.valueOf(sqlType).getName();
    }
    catch (IllegalArgumentException e)
    {
      throw new ConnectorException2("SqlType", Messages.format("Unknown SQL type: {0}.", sqlType));
    }
  }
}
