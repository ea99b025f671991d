package ObroVo;

import java.sql.Types;

/**
 * The aggregate function NTILE: the arguments are the number of groups, the position of the current row (from 1) and the number of rows of the partition; the group (from 1) the row falls into, the first groups taking one row more when the rows do not divide evenly.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class NtileFunction extends AggregateFunctionDescriptor {
    public NtileFunction() {
        super(FunctionNames.NTILE, 1, Types.BIGINT, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        if (args.length < 3) {
            throw new Exception("NTILE needs the number of groups, the row position and the row count.");
        }
        long buckets = Arithmetic.toLong(args[0]);
        long row = Arithmetic.toLong(args[1]);
        long rows = Arithmetic.toLong(args[2]);
        if (buckets <= 0) {
            throw new Exception("Function 'NTILE' takes only positive integer values");
        }
        long size = rows / buckets;
        long larger = rows % buckets;
        long boundary = larger * (size + 1);
        if (row <= boundary) {
            return Long.valueOf((row - 1) / (size + 1) + 1);
        }
        return Long.valueOf(larger + (size == 0 ? 0 : (row - boundary - 1) / size) + 1);
    }
}
