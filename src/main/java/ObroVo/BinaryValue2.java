/*
 * Holds a field value that can carry raw bytes alongside the text value that FieldValue manages.
 */
package ObroVo;

public class BinaryValue2
  extends FieldValue
{
  protected byte[] data;

  public BinaryValue2()
  {
    this("", "", "");
  }

  public BinaryValue2(String value, String typeName, String columnName)
  {
    super(value, typeName, columnName);
  }

  public BinaryValue2(byte[] value, String typeName, String columnName) {
    super(typeName, typeName, columnName);
    this.data = value;
  }

  public String getValue()
  {
    return getText();
  }

  /**
   * Returns null when an instance was built from a string rather than from a byte array.
   */
  public byte[] getData() {
    return this.data;
  }

  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
