/*
 * SQL function FDWEEK returns a DATE at the start of the week containing the given date, or
 * today's date as the default, optionally shifted by whole weeks.
 */
package ObroVo;

import java.sql.Types;

public class FirstDayOfWeekFunction extends ScalarFunction
{

    public FirstDayOfWeekFunction()
    {
        super("FDWEEK", Types.DATE, 1, 2);
    }

    @Override
    public Object evaluate(SessionHolder session, Object aobj[])
            throws Exception
    {
        validateArguments(aobj);
        DateValue date = ValueFormatter.toDate(aobj[0], DateValue.today());
        // Moves back by the day-of-week number, so the result depends on how DateValue numbers the
        // days.
        date.addDays(-date.getDayOfWeek());
        if (aobj.length >= 2)
            date.addDays(7 * ValueFormatter.toInt(aobj[1], 0));
        return new DateValue(date.getYear(), date.getMonth(), date.getDay());
    }
}
