/*
 * Callbacks for extraction events: file information, attributes, column segments, items, record
 * indexes, data blocks with size, position and end flag, record close, and errors by cursor id.
 */
package ObroVo;

public interface CrmEventSink extends ExtractCallback {

    void onFileInfo(String type, int index, String name);

    void onAttribute(String name, String value);

    void onSegment(int columnIndex, String columnName, int length);

    void onItem(int recordIndex, String columnName);

    void onIndex(int recordIndex);

    void onBlock(int recordIndex, long recordSize, int position, byte[] blockData, boolean eof);

    void onClose(int recordIndex);

    void onError(int cursorId, String errorMessage);
}
