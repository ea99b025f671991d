package ObroVo;

// LAST_YEAR period, bounded by January 1 of last year and January 1 of this year.
class LastYearDateValue extends FilterOperator {

    public LastYearDateValue(ClientConfig config) {
        super(config);
    }

    @Override
    public String getName() {
        return "LAST_YEAR";
    }

    // January 1 of last year, 00:00:00.
    @Override
    public ParameterInfo getRangeStart() {
        DateValue lastYear = new DateValue();
        lastYear.addYears(-1);
        DateValue limitDate = new DateValue(lastYear.getYear(), 1, 1, 0, 0, 0);
        return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(limitDate));
    }

    // January 1 of this year, 00:00:00.
    @Override
    public ParameterInfo getRangeEnd() {
        DateValue today = new DateValue();
        DateValue limitDate = new DateValue(today.getYear(), 1, 1, 0, 0, 0);
        return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(limitDate));
    }
}
