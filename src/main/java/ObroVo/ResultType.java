package ObroVo;

import java.sql.Types;

/**
 * The type of a value an expression computes: its JDBC type and its size.
 */
public class ResultType {
    public static final ResultType BOOLEAN = new ResultType(Types.BOOLEAN, 1);

    public final int type;
    public final int size;

    public ResultType(int type, int size) {
        this.type = type;
        this.size = size;
    }
}
