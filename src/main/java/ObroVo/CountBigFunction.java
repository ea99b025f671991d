package ObroVo;

import java.sql.Types;

/**
 * The aggregate function COUNT_BIG: the number of values of the group as a BIGINT.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class CountBigFunction extends AggregateFunctionDescriptor {
    public CountBigFunction() {
        super(FunctionNames.COUNT_BIG, 1, Types.BIGINT, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        return Long.valueOf(args.length);
    }
}
