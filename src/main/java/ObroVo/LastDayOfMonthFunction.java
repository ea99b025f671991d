/*
 * SQL function LDMONTH returns the last day of the month for the given date or today, after an
 * optional shift by a month count taken from the second argument.
 */
package ObroVo;

import java.sql.Types;

public class LastDayOfMonthFunction extends ScalarFunction
{

    public LastDayOfMonthFunction()
    {
        super("LDMONTH", Types.DATE, 1, 2);
    }

    @Override
    public Object evaluate(SessionHolder session, Object aobj[])
            throws Exception
    {
        validateArguments(aobj);
        DateValue date = ValueFormatter.toDate(aobj[0], DateValue.today());
        if (aobj.length >= 2)
            date.addMonths(ValueFormatter.toInt(aobj[1], 0));
        // A date in January shifted by 1 gives the last day of February for that year.
        return new DateValue(date.getYear(), date.getMonth(), date.getLastDayOfMonth());
    }
}
