package ObroVo;

import java.sql.Types;

/**
 * The aggregate function FIRST_VALUE: the first value of the ordered group; NULL for a group without values.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class FirstValueFunction extends AggregateFunctionDescriptor {
    public FirstValueFunction() {
        super(FunctionNames.FIRST_VALUE, 1, Types.OTHER, 1);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        return args.length == 0 ? null : args[0];
    }
}
