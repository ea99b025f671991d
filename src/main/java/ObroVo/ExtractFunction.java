/*
 * Implements EXTRACT with exactly two arguments: a date part name and a value to take it from. The
 * name is lowercased and looked up in partNames, and the index found selects which DateValue
 * getter supplies the result.
 */
package ObroVo;

import java.sql.Types;
import java.util.Hashtable;

public class ExtractFunction extends ScalarFunction {

    private static Hashtable partNames;

    static {
        // Keys are lowercase, so lookups work only after toLowerCase; the values 0 to 5 are the
        // switch cases below.
        partNames = new Hashtable();
        partNames.put("year", 0);
        partNames.put("month", 1);
        partNames.put("day", 2);
        partNames.put("hour", 3);
        partNames.put("minute", 4);
        partNames.put("second", 5);
    }

    public ExtractFunction() {
        super("EXTRACT", Types.INTEGER, 2, 2);
    }

    @Override
    public Object evaluate(SessionHolder aContext, Object[] arguments) throws Exception {

        this.validateArguments(arguments);
        // A null or empty part name is an error, but a null date value yields null rather than an
        // error.
        if (this.isNull(arguments[0]) || this.converter.asString(arguments[0], (String)null).length() == 0) {
            throw ProtocolMessages.formatException("Function", ProtocolMessages.format("The date part cannot be null."), new Object[0]);
        }

        String datePart = this.converter.asString(arguments[0], (String)null).toLowerCase();
        DateValue dateValue = null;
        if (this.isNull(arguments[1])) {
            return null;
        }

        if (arguments[1] instanceof DateValue) {
            dateValue = (DateValue)arguments[1];
        } else {
            // Values that are not already a DateValue go through their string form, and an empty
            // string yields null before conversion is tried.
            String partValue = this.converter.asString(arguments[1], (String)null);
            if (StringUtils.isNullOrEmpty(partValue)) {
                return null;
            }
            dateValue = this.converter.toDate((Object)partValue, (DateValue)null);
        }

        int index = -1;
        // For example 'Month' becomes 'month', maps to 1 and returns getMonth(); a name such as
        // 'week' is not in the table and reaches the unsupported-parameter exception.
        if (ExtractFunction.partNames.containsKey(datePart)) {
            index = (Integer)ExtractFunction.partNames.get(datePart);
            switch (index) {

                case 0: {
                    return dateValue.getYear();
                }

                case 1: {
                    return dateValue.getMonth();
                }

                case 2: {
                    return dateValue.getDay();
                }

                case 3: {
                    return dateValue.getHour();
                }

                case 4: {
                    return dateValue.getMinute();
                }

                case 5: {
                    return dateValue.getSecond();
                }

                default: {
                    throw ProtocolMessages.formatException("Function", ProtocolMessages.format("Invalid date-part string."), new Object[0]);
                }

            }

        }
        throw ProtocolMessages.formatException("Function", ProtocolMessages.format("The parameter '{0}' is not supported!", new Object[]{datePart}), new Object[0]);

    }

}
