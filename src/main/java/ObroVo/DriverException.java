package ObroVo;

import java.sql.SQLException;

/**
 * Carries an SQLException that is already built through layers that only pass on Exceptions;
 * SqlExceptions.toSqlException finds it in a cause chain and hands the SQLException over as it is.
 */
public class DriverException extends Exception
{
  private final SQLException sqlException;

  public DriverException(SQLException sqlException)
  {
    super(sqlException.getMessage(), sqlException);
    this.sqlException = sqlException;
  }

  public SQLException getSqlException()
  {
    return this.sqlException;
  }
}
