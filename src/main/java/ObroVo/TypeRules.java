package ObroVo;

import java.sql.Types;

/**
 * Orders JDBC types by how much they can hold, for functions whose result takes the widest type
 * of their arguments: BOOLEAN, the integers by size, the floating and decimal numbers, the dates
 * and times, then the text types, which can hold any value as text.
 */
final class TypeRules
{
  private static final int[] ORDER = { Types.BIT, Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER,
      Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC, Types.DECIMAL, Types.TIME, Types.DATE,
      Types.TIMESTAMP, Types.TIMESTAMP_WITH_TIMEZONE, Types.CHAR, Types.NCHAR, Types.VARCHAR, Types.NVARCHAR,
      Types.LONGVARCHAR, Types.LONGNVARCHAR, Types.CLOB, Types.NCLOB };

  private TypeRules()
  {
  }

  private static int rank(int sqlType)
  {
    for (int i = 0; i < ORDER.length; i++)
    {
      if (ORDER[i] == sqlType)
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * True when a value of the candidate type can hold more than one of the current type.
   */
  public static boolean isWider(int current, int candidate)
  {
    return rank(candidate) > rank(current);
  }
}
