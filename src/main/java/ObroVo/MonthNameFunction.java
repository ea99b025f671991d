/*
 * SQL MONTHNAME scalar that takes exactly one argument and returns the English month name as
 * VARCHAR.
 */
package ObroVo;

import java.sql.Types;

public class MonthNameFunction extends ScalarFunction
{
    private static String[] monthNames = new String[]
        {
            "January",
            "February",
            "March",
            "April",
            "May",
            "June",
            "July",
            "August",
            "September",
            "October",
            "November",
            "December"
        };

    public MonthNameFunction()
    {
        super("MONTHNAME", Types.VARCHAR, 1, 1);
    }

    public Object evaluate(SessionHolder session, Object[] args) throws Exception
    {
        Object arg = args[0];

        // Null, or a value whose text form is empty, gives null before any date conversion is
        // tried.
        if (isNull(arg) || ValueFormatter.asString(arg, null).length() == 0)
            return null;

        DateValue date;

        if (arg instanceof DateValue)
            date = (DateValue) arg;
        else
            date = ValueFormatter.toDate(arg, (DateValue) null);

        if (date == null)
            return null;

        // Months are 1-based, so month 3 maps to index 2, March.
        return monthNames[date.getMonth() - 1];
    }
}
