/*
 * Immutable pair of an int code and a Class. The two shared instances use codes 0 and 1 with no
 * class.
 */
package ObroVo;

public class TypeTag
{
	public static TypeTag DEFAULT = new TypeTag(0, null);
	public static TypeTag ALTERNATE = new TypeTag(1, null);
	
	
	public final int code;
	public final Class type;
	
	public TypeTag(int code, Class type)
	{
		this.code = code;
		this.type = type;
	}
}
