package ObroVo;

/**
 * A column value of an updategram before or after block: the column, its text and its type
 * name (empty when the block does not give one).
 */
class SyncValue
{
	public final String name;
	public final String value;
	public final String type;

	public SyncValue(String name, String value, String type)
	{
		this.name = name;
		this.value = value;
		this.type = type == null ? "" : type;
	}
}
