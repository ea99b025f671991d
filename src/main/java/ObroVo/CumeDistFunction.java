package ObroVo;

import java.sql.Types;

/**
 * The aggregate function CUME_DIST: the first argument is the value of the current row, the others are the values of the partition; the share of the partition's values that are not greater than the current one.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class CumeDistFunction extends AggregateFunctionDescriptor {
    public CumeDistFunction() {
        super(FunctionNames.CUME_DIST, 0, Types.DOUBLE, 0);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        if (args.length < 2) {
            return null;
        }
        int count = 0;
        for (int i = 1; i < args.length; i++) {
            if (args[i] != null && args[0] != null && Arithmetic.compare(args[i], args[0]) <= 0) {
                count++;
            }
        }
        return Double.valueOf((double) count / (args.length - 1));
    }
}
