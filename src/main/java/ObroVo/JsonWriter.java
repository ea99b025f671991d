/*
 * Builds JSON text in a StringBuffer through chained calls, inserting commas between sibling
 * values on its own through needsSeparator. It checks no nesting, so callers must pair begin and
 * end calls and write a name before each value inside an object.
 */
package ObroVo;

public class JsonWriter
{
  // true when the next value must be preceded by a comma
  private boolean needsSeparator;
  private StringBuffer buffer;

  public JsonWriter() {
    this.needsSeparator = false;
    this.buffer = new StringBuffer();
  }

  public JsonWriter beginObject() {
    this.separate();
    this.buffer.append('{');
    this.needsSeparator = false;
    return this;
  }
  public JsonWriter endObject() {
    this.buffer.append('}');
    this.needsSeparator = true;
    return this;
  }
  public JsonWriter beginArray() {
    this.separate();
    this.buffer.append('[');
    this.needsSeparator = false;
    return this;
  }
  public JsonWriter endArray() {
    this.buffer.append(']');
    this.needsSeparator = true;
    return this;
  }
  public JsonWriter writeValue(final String s) {
    return this.writeValue(s, true);
  }
  /**
   * With b false the text is written unquoted, so it must already be valid JSON.
   */
  public JsonWriter writeValue(final String s, final boolean b) {
    this.separate();
    return this.appendValue(s, b);
  }
  public JsonWriter writeField(final String name, final String value) {
    return this.writeField(name, value, true);
  }
  public JsonWriter writeField(final String name, final String value, final boolean b) {
    // writeName adds any needed comma, so appendValue must not. For example, beginObject,
    // writeField(a, 1), writeField(b, x, false) gives {"a":"1","b":x}.
    return this.writeName(name).appendValue(value, b);
  }
  public JsonWriter writeName(final String s) {
    this.separate();
    this.buffer.append(StringUtils.quoteJson(s));
    this.buffer.append(':');
    return this;
  }
  public JsonWriter appendValue(final String s, final boolean b) {
    // A null value always becomes the null literal, whatever b says.
    if (s == null) {
      this.buffer.append("null");
    }
    else {
      this.buffer.append(b ? quote(s) : s);
    }
    this.needsSeparator = true;
    return this;
  }
  public JsonWriter appendRaw(final String s) {
    this.separate();
    this.buffer.append(s);
    this.needsSeparator = true;
    return this;
  }
  public JsonWriter separate() {
    if (this.needsSeparator) {
      this.buffer.append(',');
    }
    this.needsSeparator = false;
    return this;
  }
  public JsonWriter reset() {
    this.needsSeparator = false;
    this.buffer.setLength(0);
    return this;
  }
  @Override
  public String toString() {
    return this.buffer.toString();
  }
  private static String quote(final String value) {
    if (value == null) {
      return "null";
    }
    if (value.length() <= 0) {
      return "\"\"";
    }
    return StringUtils.quoteJson(value);
  }
}
