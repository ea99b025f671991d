package ObroVo;

import java.sql.Types;

/**
 * The aggregate function VAR_POP: the population variance of the values of the group; NULL for a group without values.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class VarPopFunction extends AggregateFunctionDescriptor {
    public VarPopFunction() {
        super(FunctionNames.VAR_POP, 1, Types.DOUBLE, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        return Arithmetic.variance(args, false);
    }
}
