/*
 * Computes the bounds of the previous week as midnight datetimes, each formatted by the secondary
 * endpoint of the inherited config and wrapped as a DATETIME parameter.
 */
package ObroVo;

class LastWeekDateRange extends FilterOperator
{
    public LastWeekDateRange(final ClientConfig sourceProps) {
        super(sourceProps);
    }
    
    @Override
    public String getName() {
        return "LAST_WEEK";
    }
    
    @Override
    public ParameterInfo getRangeStart() {
        final DateValue now = new DateValue();
        // Steps back the current day of week plus seven days; if getDayOfWeek returned 3, the
        // start lands ten days ago.
        now.addDays(-1 * (now.getDayOfWeek() + 7));
        final DateValue midnight = new DateValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(midnight));
    }
    
    @Override
    public ParameterInfo getRangeEnd() {
        final DateValue now = new DateValue();
        // Steps back only the day of week, so the end falls seven days after the start.
        now.addDays(-1 * now.getDayOfWeek());
        final DateValue midnight = new DateValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(midnight));
    }
}
