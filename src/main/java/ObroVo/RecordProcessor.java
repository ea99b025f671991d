package ObroVo;

import java.util.List;

final class RecordProcessor extends NormalizationRule
{
    public RecordProcessor(
        SchemaSource source,
        List<Exception> errors)
    {
        super(RuleKind.AnonymousAlias, source, errors);
    }

    @Override
    protected void processRecord(
         JoinQueryExpression record)
    {
        (new AliasRewriter(new AliasNameGenerator(
            null, source), source))
            .rewrite(record, errors);
    }

    @Override
    protected boolean isRecordAllowed(
        JoinQueryExpression record)
    {
        return isApplicable(record);
    }
}
