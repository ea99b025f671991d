package ObroVo;

import java.sql.Types;

/**
 * The aggregate function STDDEV_SAMP: the sample standard deviation of the values of the group.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class StddevSampFunction extends AggregateFunctionDescriptor {
    public StddevSampFunction() {
        super(FunctionNames.STDDEV_SAMP, 1, Types.DOUBLE, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        Double variance = Arithmetic.variance(args, true);
        return variance == null ? null : Double.valueOf(Math.sqrt(variance.doubleValue()));
    }
}
