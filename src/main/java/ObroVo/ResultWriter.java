/*
 * Package-private output interface with an open check, a name and many write methods. Most write
 * methods share a leading string and int followed by two to five more strings. writeArray adds a
 * string array, writeBinary adds a long, an int, bytes and a boolean array, and writeObject takes
 * a ResultObject. No implementation or call order is defined here.
 */
package ObroVo;

abstract interface ResultWriter
{
  abstract public boolean isOpen();

  abstract public String getName();

  abstract public void setText(int paramInt, String paramString);

  abstract public void writeEntry(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4);

  /**
   * Widest signature: after the shared string, int and three strings, it takes a long, an int, a
   * byte array and a boolean array.
   */
  abstract public void writeBinary(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4, long paramLong, int paramInt2, byte[] paramArrayOfByte, boolean[] paramArrayOfBoolean);

  abstract public void writeArray(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4, String[] paramArrayOfString);

  abstract public void writeValue(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4);

  /**
   * The only write method without the leading int; it takes a string and a ResultObject.
   */
  abstract public void writeObject(String paramString, ResultObject paramObject);

  abstract public void writeText(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4, String paramString5);

  abstract public void writeLabel(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4, String paramString5);

  abstract public void writeMark(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4, String paramString5);

  abstract public void writeTag(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4);

  abstract public void writeMarker(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4);

  abstract public void writeShort(String paramString1, int paramInt, String paramString2, String paramString3);

  abstract public void writeSimple(String paramString1, int paramInt, String paramString2, String paramString3);

  abstract public void writeFlag(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4);

  abstract public void writeNamed(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4, String paramString5);

  abstract public void writeCount(String paramString1, int paramInt, String paramString2, String paramString3, String paramString4);
}
