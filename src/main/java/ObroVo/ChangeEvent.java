package ObroVo;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Decodes a row of the test_decoding plugin into a change: "BEGIN xid" (kind 3), "COMMIT xid (at
 * time)" (kind 4) and "table schema.name: INSERT|UPDATE|DELETE: col[type]:value ..." (kinds 0, 1
 * and 2), with the values put at the positions of their columns. For an UPDATE that lists the old
 * key, the values of the new tuple are read.
 */
class ChangeEvent extends TypedQueryBase
{
  private final ChangeLogParser converter = new ChangeLogParser();

  @Override
  public Queue<ColumnValue> buildQuery(String data)
    throws Exception
  {
    Queue<ColumnValue> changes = new LinkedList<ColumnValue>();
    if (data == null)
      return changes;

    ColumnValue change = new ColumnValue();
    change.values = new Object[this.columns.length];
    if (data.startsWith("BEGIN")) {
      change.kind = 3;
      changes.offer(change);
      return changes;
    }
    if (data.startsWith("COMMIT")) {
      change.kind = 4;
      changes.offer(change);
      return changes;
    }
    if (!data.startsWith("table "))
      return changes;

    int pos = skipName(data, 6);
    int kindStart = data.indexOf(": ", pos) + 2;
    int kindEnd = data.indexOf(':', kindStart);
    if (kindStart < 2 || kindEnd < 0)
      return changes;
    String kind = data.substring(kindStart, kindEnd);
    if (kind.equals("INSERT"))
      change.kind = 0;
    else if (kind.equals("UPDATE"))
      change.kind = 1;
    else if (kind.equals("DELETE"))
      change.kind = 2;
    else
      return changes;

    String tuple = data.substring(kindEnd + 1).trim();
    int newTuple = tuple.indexOf("new-tuple: ");
    if (tuple.startsWith("old-key: ") && newTuple >= 0)
      tuple = tuple.substring(newTuple + "new-tuple: ".length());
    if (tuple.startsWith("(no-tuple-data)"))
      return changes;

    this.converter.options = this.options;
    int i = 0;
    while (i < tuple.length()) {
      while (i < tuple.length() && tuple.charAt(i) == ' ')
        i++;
      if (i >= tuple.length())
        break;
      int nameEnd = skipName(tuple, i);
      String name = unquote(tuple.substring(i, nameEnd), '"');
      int typeEnd = tuple.indexOf("]:", nameEnd);
      if (nameEnd >= tuple.length() || tuple.charAt(nameEnd) != '[' || typeEnd < 0)
        throw new ConnectorException2("[PGSQL CDC]", "Failed to parse log data, raw value: " + data);
      String type = tuple.substring(nameEnd + 1, typeEnd);
      i = typeEnd + 2;
      int valueEnd = tuple.charAt(i) == '\'' ? skipQuoted(tuple, i, '\'') : tuple.indexOf(' ', i);
      if (valueEnd < 0)
        valueEnd = tuple.length();
      String raw = tuple.substring(i, valueEnd);
      i = valueEnd;
      String value = raw.startsWith("'") ? unquote(raw, '\'') : (raw.equals("null") ? null : raw);
      for (int c = 0; c < this.columns.length; c++) {
        if (StringUtils.equalsIgnoreCase(this.columns[c].getColumnName(), name)) {
          change.values[c] = this.converter.convertValue(value, type);
          break;
        }
      }
    }
    changes.offer(change);
    return changes;
  }

  // The end of a name at pos: a quoted name ends after its closing quote, any other at '[', ':' or ' '.
  private static int skipName(String text, int pos)
  {
    if (pos < text.length() && text.charAt(pos) == '"') {
      int end = skipQuoted(text, pos, '"');
      if (end < text.length() && text.charAt(end) == '.')
        return skipName(text, end + 1);
      return end;
    }
    int end = pos;
    while (end < text.length() && "[: ".indexOf(text.charAt(end)) < 0)
      end++;
    return end;
  }

  // The position after the closing quote of the quoted text at pos; a doubled quote stays inside.
  private static int skipQuoted(String text, int pos, char quote)
  {
    int i = pos + 1;
    while (i < text.length()) {
      if (text.charAt(i) == quote) {
        if (i + 1 < text.length() && text.charAt(i + 1) == quote) {
          i += 2;
          continue;
        }
        return i + 1;
      }
      i++;
    }
    return text.length();
  }

  private static String unquote(String text, char quote)
  {
    if (text.length() < 2 || text.charAt(0) != quote)
      return text;
    String q = String.valueOf(quote);
    return text.substring(1, text.length() - 1).replace(q + q, q);
  }
}
