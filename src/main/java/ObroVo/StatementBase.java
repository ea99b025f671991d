package ObroVo;

/**
 * Base of the statements that are run one after another on the same connection.
 */
public class StatementBase
{
}
