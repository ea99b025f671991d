package ObroVo;

import java.sql.Types;

/**
 * The aggregate function SUM: the sum of the values of the group; NULL for a group without values.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class SumFunction extends AggregateFunctionDescriptor {
    public SumFunction() {
        super(FunctionNames.SUM, 1, Types.NUMERIC, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        return Arithmetic.sum(args);
    }
}
