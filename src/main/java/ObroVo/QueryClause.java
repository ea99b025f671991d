/*
 * Names the clauses of a query, with NONE for none.
 */
package ObroVo;

public enum QueryClause
{
    NONE, 
    COLUMNS, 
    TABLE, 
    CRITERIA, 
    GROUPBY, 
    WITH, 
    HAVING, 
    ORDERBY, 
    NESTED_QUERY, 
    OFFSET, 
    LIMIT, 
    VALUES;
}
