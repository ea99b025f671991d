package ObroVo;

import java.sql.Types;

/**
 * The aggregate function RANK: the first argument is the value of the current row, the others are the values of the partition; one more than the number of values that sort before the current one.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class RankFunction extends AggregateFunctionDescriptor {
    public RankFunction() {
        super(FunctionNames.RANK, 0, Types.BIGINT, 0);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        long rank = 1;
        for (int i = 1; i < args.length; i++) {
            if (args[i] != null && args[0] != null && Arithmetic.compare(args[i], args[0]) < 0) {
                rank++;
            }
        }
        return Long.valueOf(rank);
    }
}
