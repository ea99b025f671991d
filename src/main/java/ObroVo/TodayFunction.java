/*
 * Filter operator TODAY that supplies a DATETIME range: from midnight of the day held by a new
 * DateValue to midnight of the following day, each formatted by the config's secondary endpoint.
 */
package ObroVo;

class TodayFunction extends FilterOperator {

    public TodayFunction(ClientConfig crmExecutor) {
        super(crmExecutor);
    }

    @Override
    public String getName() {
        return "TODAY";
    }

    @Override
    public ParameterInfo getRangeStart() {
        DateValue dateTime = new DateValue();
        DateValue startDateTime  = new DateValue(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0, 0);
        return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(startDateTime));
    }

    @Override
    public ParameterInfo getRangeEnd() {
        DateValue dateTime = new DateValue();
        // The day is advanced before the time is zeroed, so the end bound is the following
        // midnight rather than the end of the same day.
        dateTime.addDays(1);
        DateValue startDateTime  = new DateValue(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), 0, 0, 0);
        return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(startDateTime));
    }
}
