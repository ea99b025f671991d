/*
 * Callbacks for reported items: a coded message, a column by index and type, an indexed property,
 * binary data with extra fields, and a named value.
 */
package ObroVo;

public interface MetadataListener
{

	public void onMessage(int code, String message);

	public void onColumn(int index, String name, int type, String typeName, boolean flag);

	public void onProperty(int index, String name, String value);

	public void onBinary(String name, int type, byte[] data, String first, String second, String third, boolean[] flags);

	public void onValue(String name, int type, String value);
}
