package ObroVo;

import java.sql.Types;

/**
 * The aggregate function SUM_INTEGRAL: the sum of the values of the group when they are integral; NULL otherwise.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class SumIntegralFunction extends AggregateFunctionDescriptor {
    public SumIntegralFunction() {
        super(FunctionNames.SUM_INTEGRAL, 1, Types.BIGINT, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        for (Object v : args) {
            if (v != null && !Arithmetic.isIntegral(v)) {
                return null;
            }
        }
        return Arithmetic.sum(args);
    }
}
