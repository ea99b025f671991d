/*
 * Wraps a JDBC ResultSet, and optionally the Statement that produced it, with typed getters that
 * return a caller default instead of failing. Column labels are read once at construction. Name
 * lookups resolve against those labels, first by exact match and then ignoring case, and index
 * lookups are checked against their count. A null from getObject gives the default for the int,
 * short and boolean getters. close releases the result set and then the statement.
 */
package ObroVo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class ResultSetReader
{
  private ResultSet resultSet = null;
  private List<String> columnNames = null;
  /**
   * Incremented on each next call, whether or not a row was found; it starts at -1, so it is 0 on
   * the first row.
   */
  private int rowIndex = -1;
  private Statement statement;

  public ResultSetReader(ResultSet rs)
    throws Exception
  {
    this(null, rs);
  }

  public ResultSetReader(Statement stmt, ResultSet rs)
    throws Exception
  {
    this.resultSet = rs;
    this.statement = stmt;
    readColumnNames();
  }

  private void readColumnNames()
    throws Exception
  {
    this.columnNames = new ArrayList();
    ResultSetMetaData meta = this.resultSet.getMetaData();
    int cnt = meta.getColumnCount();
    // JDBC columns are 1-based, so list position i holds column i + 1. Labels rather than names
    // are kept, so query aliases are what lookups match.
    for (int i = 1; i <= cnt; i++)
      this.columnNames.add(meta.getColumnLabel(i));
  }

  public boolean next()
    throws Exception
  {
    this.rowIndex += 1;
    return this.resultSet.next();
  }

  public void close()
    throws Exception
  {
    // An exception from closing the result set reaches the caller; a failure closing the statement
    // afterwards is swallowed.
    this.resultSet.close();

    if (this.statement != null)
      try
      {
        this.statement.close();
      }
      catch (Exception exception)
      {
      }
  }

  public String getString(String colName)
    throws Exception
  {
    return getString(colName, null);
  }

  public String getString(String colName, String def)
    throws Exception
  {
    colName = resolveColumnName(colName);
    if (StringUtils.isEmpty(colName))
      return def;

    return StringUtils.defaultIfNull(this.resultSet.getString(colName), def);
  }

  public boolean getBoolean(String colName)
    throws Exception
  {
    return getBoolean(colName, false);
  }

  public boolean getBoolean(String colName, boolean def)
    throws Exception
  {
    colName = resolveColumnName(colName);
    if (StringUtils.isEmpty(colName))
      return def;

    // JDBC getBoolean and getInt return false or 0 for SQL NULL, so getObject is checked first to
    // return the default instead.
    if (this.resultSet.getObject(colName) == null)
      return def;

    return this.resultSet.getBoolean(colName);
  }

  public int getInt(String colName) throws Exception
  {
    return getInt(colName, -1);
  }

  public int getInt(String colName, int def)
    throws Exception
  {
    colName = resolveColumnName(colName);
    if (StringUtils.isEmpty(colName))
      return def;

    if (this.resultSet.getObject(colName) == null)
      return def;

    return this.resultSet.getInt(colName);
  }

  public short getShort(String colName) throws Exception
  {
    return getShort(colName, (short) -1);
  }

  public short getShort(String colName, short def) throws Exception
  {
    colName = resolveColumnName(colName);
    if (StringUtils.isEmpty(colName))
      return def;

    if (this.resultSet.getObject(colName) == null)
      return def;

    return this.resultSet.getShort(colName);
  }

  public String getString(int colIndex) throws Exception
  {
    return getString(colIndex, null);
  }

  public String getString(int colIndex, String def) throws Exception
  {
    if (isOutOfRange(colIndex))
      return def;

    return StringUtils.defaultIfNull(this.resultSet.getString(colIndex), def);
  }

  public boolean getBoolean(int colIndex) throws Exception
  {
    return getBoolean(colIndex, false);
  }

  public boolean getBoolean(int colIndex, boolean def)
    throws Exception
  {
    if (isOutOfRange(colIndex))
      return def;

    if (this.resultSet.getObject(colIndex) == null)
      return def;

    return this.resultSet.getBoolean(colIndex);
  }

  public int getInt(int colIndex) throws Exception
  {
    return getInt(colIndex, -1);
  }

  public int getInt(int colIndex, int def) throws Exception
  {
    if (isOutOfRange(colIndex))
      return def;

    if (this.resultSet.getObject(colIndex) == null)
      return def;

    return this.resultSet.getInt(colIndex);
  }

  public List<String> getColumnNames()
  {
    return this.columnNames;
  }

  private String resolveColumnName(String colName)
    throws Exception
  {
    // Returns the label as stored, so the getters use the result set's own spelling. Example: with
    // labels [Id, NAME], "name" misses the exact check and resolves to "NAME", while "age" gives
    // null and the caller returns its default. If two labels differ only by case, the first in
    // column order wins.
    if ((this.columnNames == null) || (StringUtils.isEmpty(colName)))
      return null;

    if (this.columnNames.contains(colName))
      return colName;

    for (int i = 0; i < this.columnNames.size(); i++)
    {
      if (StringUtils.equalsIgnoreCase(this.columnNames.get(i), colName))
        return this.columnNames.get(i);
    }

    return null;
  }

  private boolean isOutOfRange(int colIndex) {
    // Valid indexes run from 1 to the label count; 0, negatives and anything past the end give the
    // default.
    return (colIndex <= 0) || (colIndex > this.columnNames.size());
  }
}
