package ObroVo;

import java.sql.Types;

/**
 * The aggregate function VAR_SAMP: the sample variance of the values of the group; NULL for fewer than two values.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class VarSampFunction extends AggregateFunctionDescriptor {
    public VarSampFunction() {
        super(FunctionNames.VAR_SAMP, 1, Types.DOUBLE, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        return Arithmetic.variance(args, true);
    }
}
