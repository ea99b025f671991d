/*
 * Statement type with no members of its own; all behavior comes from StatementBase.
 */
package ObroVo;

public class ChainedStatement extends StatementBase
{
}
