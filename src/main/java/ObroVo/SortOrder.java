/*
 * Ascending or descending sort direction, declared as two enum constants.
 */
package ObroVo;

public enum SortOrder
{
		 Asc,
		 Desc
}
