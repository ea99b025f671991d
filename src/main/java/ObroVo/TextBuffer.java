package ObroVo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * A mutable text value, reused in place by the parsers, settings and protocol code: set, append
 * (text, numbers, URL-encoded or formatted), cut and compare. It also carries bytes: a byte is
 * kept as the character of the same code (0-255), so text set from bytes gives the same bytes
 * back.
 */
public class TextBuffer {
  private final StringBuilder text = new StringBuilder();

  /** C-style format with two numbers (%d, %ld, %lld). */
  public static String format(String pattern, long first, long second) {
    return String.format(pattern.replace("%lld", "%d").replace("%ld", "%d").replace("%llu", "%d").replace("%lu", "%d"), first, second);
  }

  // ---- setting and reading ----

  public void set(String value) {
    text.setLength(0);
    if (value != null) {
      text.append(value);
    }
  }

  /** Sets the first length characters of the value. */
  public void set(String value, int length) {
    set(value == null ? null : value.substring(0, Math.min(length, value.length())));
  }

  public void set(byte[] data) {
    setBytes(data);
  }

  public void setText(String value) {
    set(value);
  }

  public void setValue(String value) {
    set(value);
  }

  public void assign(String value) {
    set(value);
  }

  public void setChars(String value, int length) {
    set(value, length);
  }

  public void setNumber(long value) {
    set(Long.toString(value));
  }

  public void setFormat(String pattern, Object... args) {
    set(String.format(pattern, args));
  }

  public void setBytes(byte[] data) {
    text.setLength(0);
    append(data, data == null ? 0 : data.length);
  }

  public void setBytes(byte[] data, int length) {
    text.setLength(0);
    append(data, length);
  }

  public String get() {
    return text.toString();
  }

  public String getText() {
    return text.toString();
  }

  public String getValue() {
    return text.toString();
  }

  public String asText() {
    return text.toString();
  }

  public String toText() {
    return text.toString();
  }

  @Override
  public String toString() {
    return text.toString();
  }

  /** The content as bytes: one byte a character when every character is below 256, else UTF-8. */
  public byte[] toBytes() {
    String value = text.toString();
    for (int i = 0; i < value.length(); i++) {
      if (value.charAt(i) > 0xff) {
        return value.getBytes(StandardCharsets.UTF_8);
      }
    }
    return value.getBytes(StandardCharsets.ISO_8859_1);
  }

  public byte[] getBytes() {
    return toBytes();
  }

  public byte[] getData() {
    return toBytes();
  }

  public int toInt() {
    return Integer.parseInt(text.toString().trim());
  }

  public long toLong() {
    return Long.parseLong(text.toString().trim());
  }

  public int length() {
    return text.length();
  }

  public int size() {
    return text.length();
  }

  public char charAt(int index) {
    return text.charAt(index);
  }

  /** Cuts the content to the length. */
  public void setLength(int length) {
    text.setLength(length);
  }

  public void clear() {
    text.setLength(0);
  }

  public void reset() {
    text.setLength(0);
  }

  // ---- appending ----

  public void append(String value) {
    if (value != null) {
      text.append(value);
    }
  }

  public void add(String value) {
    append(value);
  }

  public void appendString(String value) {
    append(value);
  }

  public void append(char c) {
    text.append(c);
  }

  public void appendChar(char c) {
    text.append(c);
  }

  /** Appends the first length characters of the value. */
  public void appendChars(String value, int length) {
    text.append(value, 0, Math.min(length, value.length()));
  }

  public void append(int value) {
    text.append(value);
  }

  public void appendLong(long value) {
    text.append(value);
  }

  public void append(byte b) {
    text.append((char) (b & 0xff));
  }

  public void append(byte[] data, int length) {
    for (int i = 0; i < length; i++) {
      text.append((char) (data[i] & 0xff));
    }
  }

  public void appendFormat(String pattern, Object[] args) {
    text.append(String.format(pattern, args));
  }

  /** Appends the value URL-encoded for a form (a blank becomes +). */
  public void appendUrlEncoded(String value) {
    text.append(StringUtils.urlEncodePlus(value));
  }

  /** Appends the value URL-encoded for a path or query (a blank becomes %20). */
  public void appendEncoded(String value) {
    text.append(StringUtils.urlEncode(value));
  }

  /**
   * Appends the UTF-8 bytes of the value percent-encoded, except the ASCII characters marked in
   * unreserved (indexed by character code) and the characters of keep.
   */
  public void appendEncoded(String value, boolean[] unreserved, String keep) {
    for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
      int c = b & 0xff;
      if ((c < unreserved.length && unreserved[c]) || (c < 128 && keep != null && keep.indexOf(c) >= 0)) {
        text.append((char) c);
      } else {
        text.append('%').append(String.format("%02X", c));
      }
    }
  }

  // ---- searching and comparing ----

  public boolean contains(String value) {
    return text.indexOf(value) >= 0;
  }

  public int indexOf(String value) {
    return text.indexOf(value);
  }

  public int indexOfText(String value) {
    return text.indexOf(value);
  }

  public int indexOf(char c) {
    return text.indexOf(String.valueOf(c));
  }

  public int indexOfFrom(String value, int from) {
    return text.indexOf(value, from);
  }

  public int lastIndexOf(char c) {
    return text.lastIndexOf(String.valueOf(c));
  }

  public boolean startsWith(String value) {
    return text.toString().startsWith(value);
  }

  public boolean endsWith(String value) {
    return text.toString().endsWith(value);
  }

  public boolean equalsText(String value) {
    return text.toString().equals(value);
  }

  public boolean textEquals(String value) {
    return equalsText(value);
  }

  public boolean valueEquals(String value) {
    return equalsText(value);
  }

  public boolean equalsIgnoreCase(String value) {
    return text.toString().equalsIgnoreCase(value);
  }

  public boolean matches(String value) {
    return equalsIgnoreCase(value);
  }

  public String substringFrom(int start) {
    return text.substring(start);
  }

  // ---- changing in place ----

  /** Removes the first count characters. */
  public void removeLeading(int count) {
    text.delete(0, Math.min(count, text.length()));
  }

  public void removeFirst(int count) {
    removeLeading(count);
  }

  public void deleteLeading(int count) {
    removeLeading(count);
  }

  public void cutStart(int count) {
    removeLeading(count);
  }

  /** Keeps the characters from start up to end (not included). */
  public void retainRange(int start, int end) {
    String kept = text.substring(start, Math.min(end, text.length()));
    set(kept);
  }

  public void keepRange(int start, int end) {
    retainRange(start, end);
  }

  public void replace(String oldValue, String newValue) {
    set(StringUtils.replace(text.toString(), oldValue, newValue));
  }

  public void trim() {
    set(text.toString().trim());
  }

  public void toLowerCase() {
    set(text.toString().toLowerCase(Locale.ROOT));
  }

  /** Percent-decodes the content (a + becomes a blank). */
  public void decodeUrl() {
    try {
      set(URLDecoder.decode(text.toString(), "UTF-8"));
    } catch (UnsupportedEncodingException ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** Collapses repeated slashes in the path of a URL (the "//" after the scheme and the query stay). */
  public void normalize() {
    String value = text.toString();
    int query = value.indexOf('?');
    String path = query < 0 ? value : value.substring(0, query);
    int scheme = path.indexOf("://");
    int from = scheme < 0 ? 0 : scheme + 3;
    String head = path.substring(0, from);
    String rest = path.substring(from).replaceAll("/{2,}", "/");
    set(head + rest + (query < 0 ? "" : value.substring(query)));
  }
}
