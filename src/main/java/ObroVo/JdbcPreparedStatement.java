package ObroVo;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The java.sql.PreparedStatement of a connection: AbstractPreparedStatement parses the SQL once
 * and runs it with the parameters set since.
 */
public class JdbcPreparedStatement extends AbstractPreparedStatement implements PreparedStatement {

    public JdbcPreparedStatement(String sql, Connection2 connection, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        super(sql, connection, resultSetType, resultSetConcurrency, resultSetHoldability, 0);
    }
}
