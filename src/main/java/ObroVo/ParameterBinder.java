/*
 * Callback contract, extending ExtractCallback, for receiving bound values. Some methods address a
 * parameter by position and others by name, some carry a type code or type name, and bindBinary
 * passes a byte array with an offset and length. Implementations decide how each bound value is
 * stored.
 */
package ObroVo;

public abstract interface ParameterBinder
  extends ExtractCallback
{
  public abstract void bindString(int index, String value);
  
  public abstract void bindNamedValue(String name, int type, String value);
  
  public abstract void bindVarchar(int index, String value);
  
  public abstract void bindNull(int index);
  
  public abstract void bindChar(int index, String value);
  
  public abstract void bindNamedString(String name, String value);
  
  public abstract void bindTypedString(int index, String typeName, String value);
  
  public abstract void bindBooleanArray(String name, boolean[] values);
  
  public abstract void bindConnection(String name, String value1, String value2, String value3, String value4, boolean flag);
  
  public abstract void bindNamedInt(String name, int type, String value);
  
  public abstract void bindInt(int value);
  
  public abstract void bindBinary(int index, long offset, int length, byte[] data);
}
