/*
 * Comparison operators from NONE through CUSTOM, with an empty private constructor.
 */
package ObroVo;

public enum ComparisonOperator
{
	NONE,
	EQUAL, 
	BIGGER_EQUAL,
	BIGGER,
	SMALLER_EQUAL,
	SMALLER,
	NOT_EQUAL,
	IS_NOT,
	IS,
	FALSE,
	TRUE,
	LIKE,
	IN,
	NOT_IN,
	CONTAINS,
	BETWEEN,
	CUSTOM;
	
	private ComparisonOperator () 
	{
	}
}
