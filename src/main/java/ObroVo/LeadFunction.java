package ObroVo;

import java.sql.Types;

/**
 * The aggregate function LEAD over the values of the ordered partition from the current row (the first one) on: the value one row after the current one; NULL for the last row.
 * The engine hands invoke the values of the group (or partition) that are not NULL.
 */
class LeadFunction extends AggregateFunctionDescriptor {
    public LeadFunction() {
        super(FunctionNames.LEAD, 1, Types.OTHER, 3);
    }

    @Override
    public Object invoke(SessionHolder session, Object[] args) throws Exception {
        return args.length < 2 ? null : args[1];
    }
}
