/*
 * Returns the week number of the first argument, or null for null input, by reading WEEK_OF_YEAR
 * from a default-locale Calendar whose weeks start on Sunday.
 */
package ObroVo;

import java.sql.Types;
import java.util.Calendar;

public class WeekOfYearFunction extends ScalarFunction
{
    /**
     * Creates the 'WEEK' function.
     */
    public WeekOfYearFunction()
    {
        super("WEEK", Types.INTEGER, 1, 1);
    }

    @Override
    public Object evaluate(SessionHolder session, Object[] args) throws Exception
    {
        validateArguments(args);

        if (isNull(args[0]))
        {
            return null;
        }

        DateValue dateValue = converter.toDate(args[0], new DateValue());
        Calendar calendar = Calendar.getInstance();
        // Minimal days in the first week still come from the default locale, so numbers near
        // January 1 depend on it.
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        calendar.setTime(dateValue.toDate());
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
}
