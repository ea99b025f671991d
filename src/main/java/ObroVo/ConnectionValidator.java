/*
 * Contract for a connection check that answers with a boolean and may fail with SQLException.
 */
package ObroVo;

import java.sql.SQLException;

public interface ConnectionValidator
{
    boolean validate() throws SQLException;
}
