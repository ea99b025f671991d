package ObroVo;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * The java.sql.Statement of a connection: BatchStatement runs the SQL it is given through the
 * connection's statement factory.
 */
public class JdbcStatement extends BatchStatement implements Statement {

    public JdbcStatement(Connection2 connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(connection, resultSetType, resultSetConcurrency, resultSetHoldability, 0);
    }
}
