package ObroVo;

/**
 * Marks a statement whose result has at most one row, so that the provider may answer it on its
 * fast path without a filtered query.
 */
public interface SingleRowQuery
{
}
