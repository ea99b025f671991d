/*
 * Abstract base of the date literal operators (L_TODAY, L_LAST_N_DAYS(n) ...): each holds the
 * client settings and the count its literal takes, and supplies its name and the start and
 * end of its date range as DATETIME parameters.
 */
package ObroVo;

abstract class FilterOperator {

    protected ClientConfig config;
    protected int count;

    protected FilterOperator(ClientConfig config) {
        this.config = config;
    }

    protected void setArgument(int count) {
        this.count = count;
    }

    public abstract ParameterInfo getRangeStart();

    public abstract ParameterInfo getRangeEnd();

    public abstract String getName();

    /**
     * Midnight of the given day as a DATETIME parameter in the date format of the data source.
     */
    protected ParameterInfo toParameter(DateValue day) {
        DateValue midnight = new DateValue(day.getYear(), day.getMonth(), day.getDay(), 0, 0, 0);
        return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(midnight));
    }

    /** Today moved by the given number of days. */
    protected static DateValue dayFromToday(int days) {
        DateValue day = DateValue.today();
        day.addDays(days);
        return day;
    }

    /** The Sunday that starts this week, moved by the given number of days. */
    protected static DateValue weekStart(int days) {
        DateValue day = DateValue.today();
        day.addDays(days - day.getDayOfWeek());
        return day;
    }

    /** The first day of this month, moved by the given number of months. */
    protected static DateValue monthStart(int months) {
        DateValue today = DateValue.today();
        DateValue day = new DateValue(today.getYear(), today.getMonth(), 1);
        day.addMonths(months);
        return day;
    }

    /** The first day of this quarter, moved by the given number of months. */
    protected static DateValue quarterStart(int months) {
        return monthStart(months - (DateValue.today().getMonth() - 1) % 3);
    }

    /** January 1 of this year, moved by the given number of years. */
    protected static DateValue yearStart(int years) {
        return new DateValue(DateValue.today().getYear() + years, 1, 1);
    }
}
