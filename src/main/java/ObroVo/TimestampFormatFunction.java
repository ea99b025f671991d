/*
 * Builds a timestamp string from seven string arguments, which are year, month, day, hour,
 * minutes, seconds and milliseconds in that order. It parses each argument to an int, passes the
 * seven numbers to DateValue and returns the value formatted with a fixed pattern.
 */
package ObroVo;

public class TimestampFormatFunction extends FunctionBase implements
        AttributeResolver {

    @Override
    public String evaluate(String[] arguments)
            throws ConnectorException2 {
        // Any count other than seven fails before anything is parsed.
        if (arguments.length != 7) {
            throw Messages
                    .create(StringUtils.getName(this),
                            "You must set seven parameters.");
        }
        int year, month, day, hour, minutes, seconds, milliseconds;
        // The fields are parsed in argument order, so the first bad one is the one reported. Any
        // exception from parsing, including a null argument, becomes that field's message.
        try {
            year = Integer.parseInt(arguments[0]);
        } catch (Exception ex) {
            throw Messages.create(StringUtils.getName(this),
                    ("Year is not a valid value."));
        }
        try {
            month = Integer.parseInt(arguments[1]);
        } catch (Exception ex) {
            throw Messages.create(StringUtils.getName(this),
                    ("Month is not a valid value."));
        }
        try {
            day = Integer.parseInt(arguments[2]);
        } catch (Exception ex) {
            throw Messages.create(StringUtils.getName(this),
                    ("Day is not a valid value."));
        }
        try {
            hour = Integer.parseInt(arguments[3]);
        } catch (Exception ex) {
            throw Messages.create(StringUtils.getName(this),
                    ("Hour is not a valid value."));
        }
        try {
            minutes = Integer.parseInt(arguments[4]);
        } catch (Exception ex) {
            throw Messages.create(StringUtils.getName(this),
                    ("Minutes is not a valid value."));
        }
        try {
            seconds = Integer.parseInt(arguments[5]);
        } catch (Exception ex) {
            throw Messages.create(StringUtils.getName(this),
                    ("Seconds is not a valid value."));
        }
        try {
            milliseconds = Integer.parseInt(arguments[6]);
        } catch (Exception ex) {
            throw Messages.create(StringUtils.getName(this),
                    ("Milliseconds are not a valid value."));
        }
        // Only integer syntax is checked here; the numbers reach DateValue as parsed.
        DateValue v = new DateValue(year, month, day, hour, minutes, seconds,
                milliseconds);
        return v.format("yyyy-MM-dd HH:mm:ss.fff");
    }

}
