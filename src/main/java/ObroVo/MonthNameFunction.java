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
        Object obj1 = args[0];

        if (isNull(obj1) || ValueFormatter.asString(obj1, null).length() == 0)
            return null;

        DateValue value1;

        if (obj1 instanceof DateValue)
            value1 = (DateValue) obj1;
        else
            value1 = ValueFormatter.toDate(obj1, (DateValue) null);

        if (value1 == null)
            return null;

        return monthNames[value1.getMonth() - 1];
    }
}
