package ObroVo;

class LastWeekDateRange extends FilterOperator
{
    public LastWeekDateRange(final ClientConfig sourceProps) {
        super(sourceProps);
    }
    
    @Override
    public String name() {
        return "LAST_WEEK";
    }
    
    @Override
    public ParameterInfo getStartRange() {
        final DateValue now = new DateValue();
        now.addDays(-1 * (now.getDayOfWeek() + 7));
        final DateValue midnight = new DateValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new ParameterInfo(DataType.DATETIME, config.getValueFormatter().convert(midnight));
    }
    
    @Override
    public ParameterInfo getEndRange() {
        final DateValue now = new DateValue();
        now.addDays(-1 * now.getDayOfWeek());
        final DateValue midnight = new DateValue(now.getYear(), now.getMonth(), now.getDay(), 0, 0, 0);
        return new ParameterInfo(DataType.DATETIME, config.getValueFormatter().convert(midnight));
    }
}
