package ObroVo;

/**
 * A parameter of a statement built from an updategram: its name (@pN), its text and its type name.
 */
class SyncParameter
{
	public final String name;
	public final String value;
	public final String type;

	public SyncParameter(String name, String value, String type)
	{
		this.name = name;
		this.value = value;
		this.type = type;
	}
}
