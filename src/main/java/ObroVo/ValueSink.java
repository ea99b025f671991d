/*
 * Declares callbacks that receive flags, a type, a text range, names and byte blocks; several
 * report back through a boolean array.
 */
package ObroVo;

public interface ValueSink {
	void setFlags(int valueType, boolean[] result);

	void setType(int valueType);

	void setRange(String buffer, int offset, int length, String value, boolean[] result);

	void setNames(String[] names, boolean[] result);

	void writeBlock(byte[] bytes, String path, long position, int count);
}
