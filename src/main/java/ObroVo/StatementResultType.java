package ObroVo;

/**
 * The kinds of StatementResult.
 */
public enum StatementResultType
{
	CHECK;
}
