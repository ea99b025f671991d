/*
 * Implements LDWEEK: converts the first argument to a date, moves it forward to the last day of
 * its week, and with a second argument shifts it by that many weeks.
 */
package ObroVo;

import java.sql.Types;

public class LastDayOfWeekFunction extends ScalarFunction {
	public LastDayOfWeekFunction() {
		super("LDWEEK", Types.DATE, 1, 2);
	}

	@Override
	public Object evaluate(SessionHolder context, Object[] args) throws Exception {
		validateArguments(args);

		DateValue date = 
			converter.toDate(
				args[0], 
				DateValue.defaultValue()
			);

		date.addDays(7 - (date.getDayOfWeek() + 1));

		if (args.length >= 2) {
			date.addDays(
				7 * converter.toInt(args[1], 0 /*converted int*/)
			);
		}

		return new DateValue(date.getYear(), date.getMonth(), date.getDay());
	}
}
