package ObroVo;

import java.sql.Types;

/**
 * The aggregate function AVG: the average of the values of the group; NULL for a group without values.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class AvgFunction extends AggregateFunctionDescriptor {
    public AvgFunction() {
        super(FunctionNames.AVG, 1, Types.DOUBLE, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        return Arithmetic.average(args);
    }
}
