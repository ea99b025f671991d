/*
 * Normalization rule of the anonymous-alias kind. When canApply accepts a join query, an alias
 * rewriter with a new name generator rewrites it against the schema and reports problems into the
 * shared error list.
 */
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
    protected void apply(
         JoinQueryExpression record)
    {
        (new AliasRewriter(new AliasNameGenerator(
            null, errors), errors))
            .rewrite(record, schema);
    }

    @Override
    protected boolean isApplicable(
        JoinQueryExpression record)
    {
        return canApply(record);
    }
}
