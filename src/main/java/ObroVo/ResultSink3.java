package ObroVo;

public interface ResultSink3 extends ExtractCallback {
   //////////////////////////////////////////////////////////////////////
   // METHODS
   /** Adds a string value for the given field. */
   void putString(int field, String value);
   
   /** Adds a label value for the given field. */
   void putLabel(int field, String label);
   
   /** Removes a field from the current entity. */
   void remove(int field);
   
   /** Adds a description for the given field. */
   void putDescription(int field, String description);
   
   /** Marks the field as deleted. */
   void deleteField(int field);
   
   /** Sets a named property value. */
   void putProperty(String name, String value);

   //////////////////////////////////////////////////////////////////////
   // BINARY METHODS
   
   /** Adds a segment of binary data for the given field. */
   void putBinary(int field, long offset, int total, byte[] data);
   
   /** Adds a byte array for the named column. */
   void putBytes(String columnName, byte[] data);
   
   /** Adds an entry with its name, type, description and data. */
   void putEntry(String fileName, String mimeType, String description, byte[] data);
}
