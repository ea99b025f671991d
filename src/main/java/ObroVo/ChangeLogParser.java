/*
 * Turns a JSON change log into a queue of ColumnValue rows by acting as the event handler of a
 * JsonNavigator. buildQuery feeds the text to the navigator, whose start and end callbacks track
 * nesting depth. Text collected between events is read when an element ends, filling the kind and
 * the column and key name, type and value lists. When a depth-3 element closes, buildChange maps
 * those lists onto the column metadata by name, converts each value through convertValue, queues
 * the row and clears the lists for the next change.
 */
package ObroVo;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class ChangeLogParser extends TypedQueryBase implements JsonEventHandler
{
  private Queue<ColumnValue> pending;
  private ColumnValue current;
  private StringBuilder text;
  private int depth;
  public String timestamp;
  
  private String currentName;
  private String kind;
  private List<String> columnNames;
  private List<String> columnValues;
  private List<String> columnTypes;
  private List<String> keyNames;
  private List<String> keyValues;
  private List<String> keyTypes;

  public ChangeLogParser()
  {
    super();
    pending = new LinkedList<ColumnValue>();
    depth = 0;
    columnValues = new ArrayList<String>();
    columnNames = new ArrayList<String>();
    columnTypes = new ArrayList<String>();
    keyNames = new ArrayList<String>();
    keyValues = new ArrayList<String>();
    keyTypes = new ArrayList<String>();

    text = new StringBuilder();
  }

  @Override
  public Queue<ColumnValue> buildQuery(String data)
      throws Exception
  {
    JsonNavigator nav = new JsonNavigator(this);
    nav.setInput(data);
    nav.parse();
    // The same queue is returned on every call and is not cleared here, so rows from earlier
    // inputs stay in it.
    return pending;
  }

  @Override
  public void onCharacters(String val)
  {
    // Characters pile up until the next end event, which reads the buffer and then empties it.
    text.append(val);
  }

  @Override
  public void onStartDocument()
  {
    // nothing to do when parsing begins
  }

  @Override
  public void onEndElement(String name)
  {
    // The switch runs at the depth of the closing element, before depth is decremented: depth 2
    // holds the timestamp, 3 a whole change, 4 its fields, 5 list items and nested key fields, and
    // 6 the key items.
    switch (depth)
    {
      case 2:
        if (StringUtils.equalsIgnoreCase(name, "timestamp"))
          timestamp = readText(text);
        break;

      case 3:
        try {
          // A failed build is rethrown unchecked because this callback declares no exceptions.
          current = buildChange(columns, kind, columnNames, columnTypes, columnValues, keyTypes, keyValues);
        }
        catch (Exception ex) {
          throw new RuntimeException("Failed to parse log data, raw value: ", ex);
        }
        columnValues.clear();
        columnNames.clear();
        columnTypes.clear();
        keyNames.clear();
        keyValues.clear();
        keyTypes.clear();
        // A null result, from a delete without key values or an insert or update without column
        // values, is dropped.
        if (current != null)
          pending.offer(current);
        current = null;
        break;

      case 4:
        if (StringUtils.equalsIgnoreCase(name, "kind"))
            kind = readText(text);
        break;

      case 5:
        if (StringUtils.equalsIgnoreCase(currentName, "columnnames")) {
          columnNames.add(readText(text));
        }
        else if (StringUtils.equalsIgnoreCase(currentName, "columnvalues")) {
          columnValues.add(readText(text));
        }
        else if (StringUtils.equalsIgnoreCase(currentName, "columntypes")) {
          columnTypes.add(readText(text));
        }
        break;

      case 6:
        if (StringUtils.equalsIgnoreCase(currentName, "keynames")) {
          keyNames.add(readText(text));
        }
        else if (StringUtils.equalsIgnoreCase(currentName, "keyvalues")) {
          keyValues.add(readText(text));
        }
        else if (StringUtils.equalsIgnoreCase(currentName, "keytypes")) {
          keyTypes.add(readText(text));
        }
        break;
    }
    depth--;
    text.setLength(0);
  }

  @Override
  public void onError(int type, String name)
  {
    // Nothing yet
  }

  @Override
  public void onComment(String value)
  {
    // Nothing yet
  }

  @Override
  public void onWhitespace(String reason)
  {
    // Nothing yet
  }

  @Override
  public void onEndDocument()
  {
    // nothing to do after parsing ends
  }

  @Override
  public void onStartElement(String name)
  {
    depth++;
    if (depth == 3)
    {
      current = new ColumnValue();
    }
    else if (depth == 4)
    {
      currentName = name;
    }
    else if (depth == 5)
    {
      // At depth 5 only a key list name replaces currentName, so column list items keep the
      // depth-4 name while they arrive.
      if (StringUtils.equalsIgnoreCase(name, "keynames") ||
          StringUtils.equalsIgnoreCase(name, "keyvalues") ||
          StringUtils.equalsIgnoreCase(name, "keytypes"))
        currentName = name;
    }
  }

  private ColumnValue buildChange(ColumnMetadata[] meta,
        String kind,
        List<String> js_column_names,
        List<String> js_col_types,
        List<String> js_col_values,
        List<String> js_key_types,
        List<String> js_key_values
      ) throws Exception
  {
    ColumnValue row            = new ColumnValue();
    // Maps each metadata column name to its index in the row's value array.
    Hashtable meta_dic         = new Hashtable();
    row.values = new Object[meta.length];

    // push metadata into dictionary for faster search
    for (int i = 0; i < meta.length; i++) {
      meta_dic.put(meta[i].getColumnName(), i);
    }

    // Kinds are matched ignoring case: insert gives 0, update 1 and delete 2; any other kind
    // leaves row.kind unassigned here.
    if (StringUtils.equalsIgnoreCase(kind, "insert"))
      row.kind = 0;
    else if (StringUtils.equalsIgnoreCase(kind, "update"))
      row.kind = 1;
    else if (StringUtils.equalsIgnoreCase(kind, "delete"))
      row.kind = 2;

    if (row.kind == 2) {
      // Delete operation only store the key values
      if (js_key_values.size() == 0) {
        // If there are not key columns, It not possible to know the
        // value to be deleted
        return null;
      }

      // Key values, types and names are paired by position, so the type and name lists must be at
      // least as long as the value list; a name missing from the metadata is skipped.
      for (int i = 0; i < js_key_values.size(); i++) {
        Object value = convertValue(js_key_values.get(i), js_key_types.get(i));
        Object key_index = meta_dic.get(keyNames.get(i));
        if (key_index != null)
          row.values[(Integer)key_index] = value;
      }
    }
    else {
      // insert or update operation
      int col_index = 0;
      int pos = 0;
      // Columns absent from the logged names stay null: with metadata [id, name] and names [name],
      // only values[1] is set, from the value at name's position.
      for (ColumnMetadata m: meta) {
        Object value;

        // Check values to detect some corruption or error
        if (js_col_values.size() == 0) {
          return null;
        }

        // Recover column index
        col_index = (Integer)meta_dic.get(m.getColumnName());
        if (col_index == -1 || !js_column_names.contains(m.getColumnName()))
          continue;

        pos = js_column_names.indexOf(m.getColumnName());
        value = convertValue(js_col_values.get(pos), js_col_types.get(pos));
        row.values[col_index] = value;
      }
    }

    return row;
  }
  
  public Object convertValue(String value, String sqlType) throws Exception
  {
    // The type name is first mapped to a java.sql.Types code; each branch then converts through
    // the base options, passing the fallback shown, such as 0 for INTEGER.
    int sqlNumericType = ColumnTypeMapper.toSqlType(sqlType);
    String strValue    = value;

    if (strValue == null)
      return null;

    switch (sqlNumericType)
    {
      case Types.BIGINT:
        return options.toLong(strValue, 0L);
      case Types.NUMERIC:
      case Types.DECIMAL:
        if (strValue instanceof String)
          strValue = BufferedResultSet.stripNumericEnds(strValue);
        return options.toBigDecimal(strValue, (BigDecimal)null);
      case Types.INTEGER:
        return options.toInt(strValue, 0);
      case Types.SMALLINT:
        // SMALLINT is parsed as an int and then narrowed to short.
        return (short) options.toInt(strValue, 0);
      case Types.FLOAT:
        return options.toFloat(strValue, 0.0f);
      case Types.DOUBLE:
        return options.toDouble(strValue, 0.0d);
      case Types.VARCHAR:
        return options.toText(strValue, (String)null);
      case Types.BOOLEAN:
        return options.toBoolean(strValue, false);
      case Types.DATE:
      case Types.TIMESTAMP:
        return options.toDate(strValue, (DateValue)null);
      case Types.TIME:
        return options.toTime(strValue, null);
      case ColumnTypeMapper.UUID:
        // non-standard type code
        return options.toObject(strValue);
      default:
        // Unlisted types keep the raw string.
        return strValue;
    }
  }
  
  private String readText(StringBuilder val)
  {
    // An empty buffer and the bare text null, in any case, both give null; text starting with a
    // quote goes through StringUtils.unquote, and anything else, such as 42, is returned as is.
    if (val == null || val.length() == 0) return null;

    String raw = val.toString();
    if (raw.startsWith("\""))
      return StringUtils.unquote(raw, true);
    
    if (StringUtils.equalsIgnoreCase("null", raw))
      return null;
    
    return raw;
  }
  
}
