package ObroVo;

import java.sql.Types;

/**
 * The aggregate function MIN: the least value of the group; NULL for a group without values.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class MinAggregateFunction extends AggregateFunctionDescriptor {
    public MinAggregateFunction() {
        super(FunctionNames.MIN, 1, Types.OTHER, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        Object min = null;
        for (Object v : args) {
            if (v != null && (min == null || Arithmetic.compare(v, min) < 0)) {
                min = v;
            }
        }
        return min;
    }
}
