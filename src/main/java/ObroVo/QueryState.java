/*
 * Mutable holder for parameters, name, type name, default value and comment; clear restores the
 * initial null and empty values.
 */
package ObroVo;

public class QueryState
{
  public EntityChange[] parameters = null;
  public String          name      = "";
  public String          typeName  = "";
  public String          defaultValue = "";
  public String          comment          = "";

  public QueryState()
  {
  }
  
  public void clear()
  {
    this.parameters = null;
    this.name = "";
    this.typeName = "";
    this.defaultValue = "";
    this.comment = "";
  }
}
