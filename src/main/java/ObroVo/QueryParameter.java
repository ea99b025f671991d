package ObroVo;

/**
 * One name=value pair of a URL query string, as ConnectionHelper.buildQueryString writes it.
 */
public class QueryParameter
{
  public String name;
  public String value;

  public QueryParameter(String name, String value)
  {
    this.name = name;
    this.value = value;
  }
}
