package ObroVo;

import java.sql.Types;

/**
 * The aggregate function MAX: the greatest value of the group; NULL for a group without values.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class MaxFunction extends AggregateFunctionDescriptor {
    public MaxFunction() {
        super(FunctionNames.MAX, 1, Types.OTHER, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        Object max = null;
        for (Object v : args) {
            if (v != null && (max == null || Arithmetic.compare(v, max) > 0)) {
                max = v;
            }
        }
        return max;
    }
}
