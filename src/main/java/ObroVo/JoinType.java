/*
 * Enumerates join kinds, including semi, anti and comma joins, plus NONE.
 */
package ObroVo;

public enum JoinType
{
	LEFT,
	RIGHT,
	FULL,
	INNER,
	CROSS,
	NATURAL,
	COMMA,
	LEFT_SEMI,
	LEFT_ANTI,
	NONE;
}
