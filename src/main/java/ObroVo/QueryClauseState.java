package ObroVo;

class QueryClauseState
{
  public String[] columnNames;
  public boolean distinct;
  public boolean aggregated;
  public NameListProvider source;
  public ClauseValue selectClause = ClauseValue.Empty;
  public ClauseValue whereClause = ClauseValue.Empty;
  public ClauseValue groupClause = ClauseValue.Empty;
  public ClauseValue orderClause = ClauseValue.Empty;

  public void clearClauses()
  {
    selectClause = ClauseValue.Empty;
    whereClause = ClauseValue.Empty;
    groupClause = ClauseValue.Empty;
    orderClause = ClauseValue.Empty;
  }
}
