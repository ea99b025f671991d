/*
 * Evaluates a date difference from three string parameters: a date-part name, a start datetime and
 * an end datetime. Part names and their abbreviations map through a static table to a code, and
 * that code selects the unit passed to DateValue.difference. Only day, hour, minute, second and
 * millisecond are computed, other known parts raise an error, and the result is returned as
 * decimal text.
 */
package ObroVo;

import java.util.Hashtable;

public class DateDiffFunction extends FunctionBase implements AttributeResolver {
    /**
     * Lookup keys are lower case and evaluate lowercases its input before the lookup, so HH and hh
     * both give 7.
     */
    private static Hashtable DATE_PART_CODES = new Hashtable();

    static {
        DATE_PART_CODES.put("year", Integer.valueOf(0));
        DATE_PART_CODES.put("yy", Integer.valueOf(0));
        DATE_PART_CODES.put("yyyy", Integer.valueOf(0));

        DATE_PART_CODES.put("quarter", Integer.valueOf(1));
        DATE_PART_CODES.put("qq", Integer.valueOf(1));
        DATE_PART_CODES.put("q", Integer.valueOf(1));

        DATE_PART_CODES.put("month", Integer.valueOf(2));
        DATE_PART_CODES.put("mm", Integer.valueOf(2));
        DATE_PART_CODES.put("m", Integer.valueOf(2));

        DATE_PART_CODES.put("dayofyear", Integer.valueOf(3));
        DATE_PART_CODES.put("dy", Integer.valueOf(3));
        // y maps to dayofyear, not to year.
        DATE_PART_CODES.put("y", Integer.valueOf(3));

        DATE_PART_CODES.put("day", Integer.valueOf(4));
        DATE_PART_CODES.put("dd", Integer.valueOf(4));
        DATE_PART_CODES.put("d", Integer.valueOf(4));

        DATE_PART_CODES.put("week", Integer.valueOf(5));
        DATE_PART_CODES.put("wk", Integer.valueOf(5));
        DATE_PART_CODES.put("ww", Integer.valueOf(5));

        DATE_PART_CODES.put("weekday", Integer.valueOf(6));
        DATE_PART_CODES.put("dw", Integer.valueOf(6));

        DATE_PART_CODES.put("hour", Integer.valueOf(7));
        DATE_PART_CODES.put("hh", Integer.valueOf(7));

        DATE_PART_CODES.put("minute", Integer.valueOf(8));
        DATE_PART_CODES.put("mi", Integer.valueOf(8));
        // n stands for minute here because m is already taken by month.
        DATE_PART_CODES.put("n", Integer.valueOf(8));

        DATE_PART_CODES.put("second", Integer.valueOf(9));
        DATE_PART_CODES.put("ss", Integer.valueOf(9));
        DATE_PART_CODES.put("s", Integer.valueOf(9));

        DATE_PART_CODES.put("millisecond", Integer.valueOf(10));
        DATE_PART_CODES.put("ms", Integer.valueOf(10));

        DATE_PART_CODES.put("microsecond", Integer.valueOf(11));
        DATE_PART_CODES.put("mcs", Integer.valueOf(11));

        DATE_PART_CODES.put("nanosecond", Integer.valueOf(12));
        DATE_PART_CODES.put("ns", Integer.valueOf(12));
    }

    @Override
    public String evaluate(String[] parameters)
            throws ConnectorException2 {
        // Exactly three parameters are needed; any other count fails before any parsing.
        if (parameters.length != 3) {
            throw Messages.create(StringUtils.getName(this),
                    "You must set three parameters.", new Object[0]);
        }

        DateValue startDate = null;
        try {
            // Both dates are parsed before the date part is checked, so a bad date is reported
            // even when the part name is also invalid.
            startDate = DateValue.parse(parameters[1]);
        } catch (Exception startException) {
            throw Messages
                    .create(StringUtils.getName(this), "The value is not a valid datetime. Provided [{0}].", new Object[]{parameters[1]});
        }

        DateValue endDate = null;
        try {
            endDate = DateValue.parse(parameters[2]);
        } catch (Exception endException) {
            throw Messages
                    .create(StringUtils.getName(this), "The value is not a valid datetime. Provided [{0}].", new Object[]{parameters[2]});
        }

        // A null part becomes the empty string, which is not in the table and ends in the invalid
        // date part error.
        String datePart = parameters[0] == null ? "" : parameters[0].toLowerCase();
        int i = -1;
        if (DATE_PART_CODES.containsKey(datePart))
            i = ((Integer) DATE_PART_CODES.get(datePart)).intValue();

        // The supported codes map to difference units 0 to 4 in the order day, hour, minute,
        // second, millisecond, each computed on endDate against startDate; e.g. part mi gives code
        // 8 and unit 2.
        switch (i) {
            case 4:
                return "" + endDate.difference(startDate, 0);
            case 7:
                return "" + endDate.difference(startDate, 1);
            case 8:
                return "" + endDate.difference(startDate, 2);
            case 9:
                return "" + endDate.difference(startDate, 3);
            case 10:
                return "" + endDate.difference(startDate, 4);

            // Recognised parts that are not computed throw here under the datediff name, with a
            // message naming the part.
            case 0:
                throw Messages.create("datediff", "Year is not yet supported.", new Object[0]);
            case 1:
                throw Messages.create("datediff", "Quarter is not yet supported.", new Object[0]);
            case 2:
                throw Messages.create("datediff", "Month is not yet supported.", new Object[0]);
            case 3:
                throw Messages.create("datediff", "Dayofyear is not yet supported.", new Object[0]);
            case 5:
                throw Messages.create("datediff", "Week is not yet supported.", new Object[0]);
            case 6:
                throw Messages.create("datediff", "Weekday is not yet supported.", new Object[0]);
            case 11:
                throw Messages.create("datediff", "Microsecond is not yet supported.", new Object[0]);
            case 12:
                throw Messages.create("datediff", "Nanosecond is not yet supported.", new Object[0]);
        }
        // Reached only when the part name is not in the table, since every code from 0 to 12
        // returns or throws above.
        throw Messages.create("DataException", "Invalid date part string [{0}].", new Object[]{datePart});
    }
}
