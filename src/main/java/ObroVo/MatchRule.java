/*
 * Contract for rules that test, accept and merge table names within a match context.
 */
package ObroVo;

public interface MatchRule {
  TableName merge(TableName object, MatchContext matchContext);

  boolean matches(TableName object, MatchContext matchContext);

  boolean accepts(TableName object, MatchContext matchContext);
}
