/*
 * Callback interface, extending ExtractCallback, that receives data as a series of write calls.
 * Each method takes only strings, integers and, for writeFlags and writeData, boolean or byte
 * arrays, plus a long in writeData. How these are stored is left to implementations, and nothing
 * here fixes the call order or what the integers mean.
 */
package ObroVo;

public abstract interface MetadataWriter extends ExtractCallback
{
  public abstract void writeEntries(String paramString1, String paramString2, String[] paramArrayOfString1, String[] paramArrayOfString2);

  public abstract void writeNames(String[] paramArrayOfString1, String[] paramArrayOfString2);

  public abstract void writeProperty(int paramInt, String paramString);

  public abstract void writeItem(String paramString1, int paramInt, String paramString2);

  public abstract void writeSection(int paramInt, String paramString);

  public abstract void writeHeader(int paramInt);

  public abstract void writeBlock(int paramInt, String paramString);

  public abstract void writeAttribute(String paramString1, String paramString2);

  public abstract void writeFlags(String paramString, boolean[] paramArrayOfBoolean);

  public abstract void writeRecord(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean);

  public abstract void writeMapping(String paramString1, int paramInt, String paramString2);

  public abstract void writeNamedItem(int paramInt, String paramString1, String paramString2);

  public abstract void writeFooter(int paramInt);

  public abstract void writeData(int paramInt, long paramLong, int paramInt1, byte[] paramArrayOfByte);
}
