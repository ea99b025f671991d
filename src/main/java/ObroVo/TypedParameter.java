/*
 * Holds a parameter's name, alias and data type as public fields.
 */
package ObroVo;

class TypedParameter
{
  public String name;
  public String alias;
  public DataType dataType;
}
