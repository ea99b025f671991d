package ObroVo;

import java.sql.Types;

/**
 * The names of the MySQL column types that JDBC (java.sql.Types) types are shown as.
 */
final class MySqlTypes
{
  /** The longest text a varchar column is shown with; longer ones are shown as longtext. */
  private static final int MAX_VARCHAR = 65535;

  /**
   * The MySQL type name of a JDBC type; with withSize, the size of a character or binary
   * column follows in parentheses, e.g. "varchar(255)".
   */
  public static String getTypeName(int sqlType, int size, Boolean withSize)
  {
    String name;
    boolean sized = false;
    switch (sqlType)
    {
      case Types.BIT:
      case Types.BOOLEAN: name = "bit"; break;
      case Types.TINYINT: name = "tinyint"; break;
      case Types.SMALLINT: name = "smallint"; break;
      case Types.INTEGER: name = "int"; break;
      case Types.BIGINT: name = "bigint"; break;
      case Types.REAL:
      case Types.FLOAT: name = "float"; break;
      case Types.DOUBLE: name = "double"; break;
      case Types.NUMERIC:
      case Types.DECIMAL: name = "decimal"; break;
      case Types.DATE: name = "date"; break;
      case Types.TIME:
      case Types.TIME_WITH_TIMEZONE: name = "time"; break;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE: name = "datetime"; break;
      case Types.BINARY:
      case Types.VARBINARY: name = "varbinary"; sized = true; break;
      case Types.LONGVARBINARY:
      case Types.BLOB: name = "longblob"; break;
      case Types.CHAR:
      case Types.NCHAR: name = "char"; sized = true; break;
      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.CLOB:
      case Types.NCLOB: name = "longtext"; break;
      default:
        if (size <= 0 || size > MAX_VARCHAR)
        {
          name = "longtext";
        }
        else
        {
          name = "varchar";
          sized = true;
        }
        break;
    }
    if (sized && withSize != null && withSize.booleanValue() && size > 0)
    {
      return name + "(" + size + ")";
    }
    return name;
  }

  /** The type code of a JDBC type in the column definitions of the protocol. */
  public static int getTypeCode(int sqlType)
  {
    switch (sqlType)
    {
      case Types.BIT:
      case Types.BOOLEAN: return 0x10;
      case Types.TINYINT: return 0x01;
      case Types.SMALLINT: return 0x02;
      case Types.INTEGER: return 0x03;
      case Types.BIGINT: return 0x08;
      case Types.REAL:
      case Types.FLOAT: return 0x04;
      case Types.DOUBLE: return 0x05;
      case Types.NUMERIC:
      case Types.DECIMAL: return 0xF6;
      case Types.DATE: return 0x0A;
      case Types.TIME:
      case Types.TIME_WITH_TIMEZONE: return 0x0B;
      case Types.TIMESTAMP:
      case Types.TIMESTAMP_WITH_TIMEZONE: return 0x0C;
      case Types.LONGVARBINARY:
      case Types.BLOB:
      case Types.LONGVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.CLOB:
      case Types.NCLOB: return 0xFC;
      case Types.CHAR:
      case Types.NCHAR:
      case Types.BINARY: return 0xFE;
      default: return 0xFD;
    }
  }

  /** True for the types whose values are text (sent in the connection's character set). */
  public static boolean isText(int sqlType)
  {
    int code = getTypeCode(sqlType);
    return (code == 0xFD || code == 0xFE || code == 0xFC) && sqlType != Types.BINARY && sqlType != Types.VARBINARY
        && sqlType != Types.LONGVARBINARY && sqlType != Types.BLOB;
  }
}
