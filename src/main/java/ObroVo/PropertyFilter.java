package ObroVo;

import java.util.Vector;

/**
 * Selects the rows of name=value properties whose value of one name matches a SQL LIKE pattern
 * (% and _); a null or empty pattern selects every row.
 */
final class PropertyFilter
{
  public static void filter(ConnectionProperties2[] rows, String name, String pattern, Vector result)
  {
    String wildcard = StringUtils.isEmpty(pattern) ? null : StringUtils.likeToWildcard(pattern);
    for (ConnectionProperties2 row : rows)
    {
      if (wildcard == null || StringUtils.matches(row.getProperty(name), wildcard))
      {
        result.addElement(row);
      }
    }
  }
}
