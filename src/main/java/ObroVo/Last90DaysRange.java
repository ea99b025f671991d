/*
 * Date filter operator LAST_90_DAYS. Its range runs from midnight 90 days before a new DateValue
 * to midnight of that DateValue's own day, and each bound is formatted as a DATETIME parameter by
 * the config's secondary endpoint.
 */
package ObroVo;

class Last90DaysRange
    extends FilterOperator
{
    public Last90DaysRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "LAST_90_DAYS";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        DateValue start = new DateValue();
        start.addDays(-90);
        // Rebuilding with zero hours, minutes and seconds drops the time of day.
        start = new DateValue(
            start.getYear(),
            start.getMonth(),
            start.getDay(),
            0, 0, 0);

        return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(start));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        DateValue end = new DateValue();
        end = new DateValue(
            end.getYear(),
            end.getMonth(),
            end.getDay(),
            0, 0, 0);

        return new ParameterInfo(DataType.DATETIME, config.getSecondaryEndpoint().format(end));
    }


}
