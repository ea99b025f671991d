/*
 * Holds one column's definition as public mutable fields. Its SQL type name is mapped to a generic
 * type name through a shared lookup table, which is filled once, lazily, the first time any
 * instance asks for a type.
 */
package ObroVo;

import java.util.Hashtable;

public class Column implements ColumnSpec2 {
  /**
   * Shared by all instances; empty until getTypeMap fills it on first use.
   */
  private static final Hashtable<String, String> typeMap = new Hashtable<String, String>();

  public String name = "";
  public String alias = "";
  public String defaultValue = null;
  public String sqlType = "";
  public String comment = "";
  public boolean allowNull = true;
  public boolean isKey = false;
  public boolean autoIncrement = false;
  public String format = "";
  public String length = null;
  public String precision = null;
  public String scale = null;
  public boolean unique = false;

  /**
   * Returns the generic type name mapped from the SQL type of this column.
   *
   * @return the mapped type name
   */
  public String getJavaType() throws Exception {
    return toJavaType(sqlType);
  }

  /**
   * Filling happens under a lock on the map, so concurrent first calls cannot both fill it. Once
   * filled, the map is returned unchanged.
   */
  private static Hashtable<String, String> getTypeMap() {
    synchronized (typeMap) {
      if (typeMap.size() == 0) {
        typeMap.put("BIT", "bool");

        typeMap.put("TINYINT", "int");
        typeMap.put("SMALLINT", "int");
        typeMap.put("INT", "int");
        typeMap.put("INTEGER", "int");

        typeMap.put("DOUBLE", "double");
        typeMap.put("BIGINT", "long");
        typeMap.put("FLOAT", "double");
        typeMap.put("DECIMAL", "decimal");
        typeMap.put("NUMERIC", "double");

        typeMap.put("DATE", "datetime");
        typeMap.put("TIME", "datetime");
        typeMap.put("TIMESTAMP", "datetime");
        typeMap.put("DATETIME", "datetime");

        typeMap.put("VARCHAR", "string");
        typeMap.put("TEXT", "string");
        typeMap.put("NVARCHAR", "string");
        typeMap.put("LONGTEXT", "string");
        typeMap.put("CHAR", "string");
        typeMap.put("UUID", "string");

        typeMap.put("BINARY", "binary");
        typeMap.put("VARBINARY", "varbinary");
      }
    }

    return typeMap;
  }

  /**
   * The name is upper-cased first, so the lookup ignores case, e.g. "varchar" gives "string". A
   * name not in the map, including the default empty sqlType, throws the exception built by
   * MessageFormatter3.createException.
   */
  private static String toJavaType(String pType) throws Exception {
    pType = pType.toUpperCase();
    if (getTypeMap().containsKey(pType)) {
      return getTypeMap().get(pType);
    }
    throw MessageFormatter3.createException("QueryException", "The value [{0}] is not valid as a data type.", new Object[] {pType});
  }

  @Override
  public Object clone() {
    Column c = new Column();
    c.name = this.name;
    c.alias = this.alias;
    c.defaultValue = this.defaultValue;
    c.sqlType = this.sqlType;
    c.comment = this.comment;
    c.allowNull = this.allowNull;
    c.isKey = this.isKey;
    c.autoIncrement = this.autoIncrement;
    c.format = this.format;
    c.length = this.length;
    c.precision = this.precision;
    c.scale = this.scale;
    c.unique = this.unique;
    return c;
  }
}
