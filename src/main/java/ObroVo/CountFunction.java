package ObroVo;

import java.sql.Types;

/**
 * The aggregate function COUNT: the number of values of the group (COUNT(*) is handed one value per row).
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class CountFunction extends AggregateFunctionDescriptor {
    public CountFunction() {
        super(FunctionNames.COUNT, 1, Types.INTEGER, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        return Integer.valueOf(args.length);
    }
}
