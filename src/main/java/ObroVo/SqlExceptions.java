/*
 * Helpers that bridge driver errors and warnings to JDBC types: appending warnings to a chain,
 * expanding a JDBC URL from a configured pattern, and mapping any exception to an SQLException,
 * with SQL state HY000 when no ready-made one is found.
 */
package ObroVo;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.List;

public class SqlExceptions
{
  public static SQLWarning chainWarnings(SQLWarning warning, List<WarningInfo> infos)
  {
    SQLWarning head = warning;
    SQLWarning next;
    // Move to the last warning of the existing chain
    while (warning != null) {
      next = warning.getNextWarning();
      if (next == null) break;
      warning = next;
    }

    // Each info becomes a new SQLWarning linked after the current tail; if the chain was empty,
    // the first new one becomes the head, and null infos return the input unchanged.
    if (infos != null) {
      for (int i = 0; i < infos.size(); i++) {
        WarningInfo info = infos.get(i);
        next = new SQLWarning(info.getMessage(), info.getSqlState(), info.getVendorCode(), 
          info.getCause());
        if (warning != null) {
          warning.setNextWarning(next);
        }
        else {
          head = next;
        }
        warning = next;
      }

    }

    return head;
  }

  public static String resolveJdbcUrl(String url)
    throws SQLException
  {
    String str = DynamicsCrmRegistry.settings.get(ProviderOption.JdbcDbUrlPattern, 
      "${Server}:${Port}/${Database}");
    // The pattern, whether the default or a configured one, is lowercased before it is applied.
    str = str.toLowerCase();
    return StringUtils.applyPattern(url, str);
  }

  public static SQLException toSqlException(Exception exception)
  {
    if (exception == null) {
      return null;
    }

    int errorCode = 0;
    Throwable current = exception;
    SQLException sqlException = null;
    // Walks the cause chain from the outermost exception; the first DriverException found supplies
    // the result and stops the walk.
    while (true) {
      if ((current instanceof DriverException))
      {
        sqlException = ((DriverException)current).getSqlException();
        break;
      }
      if ((current instanceof ConnectorException2)) {
        try {
          String str = ((ConnectorException2)current).getCode();
          // A deeper ConnectorException2 overwrites the code of an outer one; if getCode throws,
          // the previous code is kept.
          errorCode = StringUtils.toInt(str, 0);
        }
        catch (ConnectorException2 ignored)
        {
        }
      }
      Throwable cause = current.getCause();
      if (cause == null) {
        break;
      }
      current = cause;
    }

    if (sqlException == null) {
      // The fallback keeps the message of the outermost exception, not that of the cause that
      // supplied the code.
      return newSqlExceptionWithCode(ExceptionUtil.getMessage(exception), errorCode);
    }
    return sqlException;
  }

  public static SQLException newSqlException(String message)
  {
    return newSqlExceptionWithCode(message, 0);
  }

  public static SQLException newSqlExceptionWithCode(String message, int code) {
    return new SQLException(message, "HY000", code);
  }
}
