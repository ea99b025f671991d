/*
 * The fields of CMS CompressedData (RFC 3274): version 0, the compression algorithm (namePart:
 * its object identifier, and whether NULL parameters follow it) and the encapsulated content
 * (valuePart: its content type and its payload). CipherStructure encodes it.
 */
package ObroVo;

class ObjectTokenType
{
  final AlgorithmPart namePart = new AlgorithmPart();
  final ContentPart valuePart = new ContentPart();

  static final class Value<T>
  {
    T value;
  }

  static final class Flag
  {
    boolean value;

    void set(boolean value)
    {
      this.value = value;
    }
  }

  static final class AlgorithmPart
  {
    final Value<String> oid = new Value<String>();
    final Flag flag = new Flag();
  }

  static final class ContentPart
  {
    final Value<String> oid = new Value<String>();
    final Value<Object> payload = new Value<Object>();
  }
}
