package ObroVo;

// NEXT_N_YEARS date literal: the n years after this one, from January 1 of the next year.
class NextNYearsRange extends FilterOperator
{
    public NextNYearsRange(ClientConfig config)
    {
        super(config);
    }

    @Override
    public String getName()
    {
        return "NEXT_N_YEARS";
    }

    @Override
    public ParameterInfo getRangeStart()
    {
        return toParameter(yearStart(1));
    }

    @Override
    public ParameterInfo getRangeEnd()
    {
        return toParameter(yearStart(1 + count));
    }
}
