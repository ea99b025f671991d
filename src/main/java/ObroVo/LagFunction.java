package ObroVo;

import java.sql.Types;

/**
 * The aggregate function LAG over the values of the ordered partition up to the current row (the last one): the value one row before the current one; NULL for the first row.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class LagFunction extends AggregateFunctionDescriptor {
    public LagFunction() {
        super(FunctionNames.LAG, 1, Types.OTHER, 3);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        return args.length < 2 ? null : args[args.length - 2];
    }
}
