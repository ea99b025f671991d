/*
 * Extraction callback that writes several kinds of output: named text, binary and namespaced
 * values, elements opened and closed by index, keyed text, attributes, raw byte blocks at an
 * offset, and string arrays with per-value flags.
 */
package ObroVo;

public interface ServiceWriter extends ExtractCallback
{
	void writeText(String name, String text);

	void writeBinary(String name, String namespace, String type, byte[] data);

	void writeQualified(String prefix, String localName, String namespace, String value);

	void writeIndexedText(int index, String text);

	void writeNamedIndex(int index, String name);

	void writeOpen(int index);

	void writeKeyedText(int key, String text);

	void writeAttribute(String name, String value);

	void writeFullElement(String prefix, String localName, String namespace, String type, String value, boolean nil);

	void writeClose(int index);

	void writeRawBlock(int index, long offset, int length, byte[] data);

	void writeArrayFlags(String name, String[] values, String type, boolean[] flags);
}
