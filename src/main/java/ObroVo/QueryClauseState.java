/*
 * Records per-query state: the selected column names, distinct and aggregate flags, a name source,
 * and a cache state for each of the select, where, group and order clauses. clearClauses resets
 * only those four states and leaves the other fields alone.
 */
package ObroVo;

class QueryClauseState
{
  public String[] columnNames;
  public boolean distinct;
  public boolean aggregated;
  public NameListProvider source;
  public CacheState selectClause = CacheState.Empty;
  public CacheState whereClause = CacheState.Empty;
  public CacheState groupClause = CacheState.Empty;
  public CacheState orderClause = CacheState.Empty;

  public void clearClauses()
  {
    selectClause = CacheState.Empty;
    whereClause = CacheState.Empty;
    groupClause = CacheState.Empty;
    orderClause = CacheState.Empty;
  }
}
