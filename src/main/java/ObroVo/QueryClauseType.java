/*
 * Clause kinds used as keys when clauses are grouped by type.
 */
package ObroVo;

public enum QueryClauseType
{
  NoTableSelectListItem,  None,  Where,  Join,  Grouping,  Having,  OrderBy,  Limit,  Offset,  SubSelect,  Union,  SelectListItem,  Full;
}
