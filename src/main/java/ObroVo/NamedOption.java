/*
 * Holds a name and value pair; both are empty strings unless the two-argument constructor sets
 * them.
 */
package ObroVo;

public class NamedOption extends HeaderBase
{
                  private String     name    = "";
                  private String     value   = "";

                  public NamedOption()
                  {
                  }

                  public NamedOption( String _name, String _value)
                  {
                    this.name = _name;
                    this.value = _value;
                  }
}
