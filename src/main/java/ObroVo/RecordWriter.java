/*
 * Sink interface with one method per kind of value a writer emits: tagged or named text, labels,
 * counts, key-value pairs and triples, boolean flag arrays, column records, byte blobs, names and
 * indexes. It declares no call order and every method returns nothing, so each call only pushes
 * data to the implementation.
 */
package ObroVo;

public interface RecordWriter {
      void putText(int tag, String value);

      void putNamedText(String attribute, int tag, String value);

      void putLabel(int tag, String attribute);

      void putCount(int count);

      void putKeyedText(int attribute, String tag);

      void putPair(String key, String value);

      void putTriple(int tag, String key, String value);

      void putFlags(String key, boolean[] flags);

      void putRecord(String key, String attribute, String columnName, String tableName, String tag,
            boolean value);

      void putBlob(byte[] tag, String columnName, String tableName, String attribute, boolean[] value);

      void putName(String value);

      void putIndex(int value);

      void putNamedIndex(String tag, int key, String value);

      void putBytes(int attribute, long size, int tag, byte[] value);
}
