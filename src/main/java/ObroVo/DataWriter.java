/*
 * Write-side callback extending ExtractCallback. It receives indexed names, labels, descriptions
 * and value pairs, named properties, flags and entries, a total length, and byte blocks placed at
 * an offset.
 */
package ObroVo;

public interface DataWriter extends ExtractCallback {
  void setNameAt(int index, String name);
  
  void setKeyValue(String key, int index, String value);
  
  void setLabelAt(int index, String label);
  
  void setProperty(String name, String value);
  
  void setFlags(String name, boolean[] flags);
  
  void setEntry(String name, String type, String value, String label, String description, boolean flag);
  
  void setEntryIndex(String name, int index, String value);
  
  void setTwoValuesAt(int index, String first, String second);
  
  void setLength(int length);
  
  void writeBlock(int index, long offset, int length, byte[] data);
  
  void removeAt(int index);
  
  void setDescriptionAt(int index, String description);
}
