package ObroVo;

import java.sql.Types;

/**
 * The aggregate function STDDEV_POP: the population standard deviation of the values of the group.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class StddevPopFunction extends AggregateFunctionDescriptor {
    public StddevPopFunction() {
        super(FunctionNames.STDDEV_POP, 1, Types.DOUBLE, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        Double variance = Arithmetic.variance(args, false);
        return variance == null ? null : Double.valueOf(Math.sqrt(variance.doubleValue()));
    }
}
