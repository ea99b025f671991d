/*
 * Describes one result column: catalog, schema, table and column names, a java.sql.Types code,
 * size values, a byte of packed boolean flags, a format and hint, and an optional list of extra
 * name/value properties. Every public constructor funnels into the protected sixteen-argument one.
 * On the way, NameValueLists.encodeFlags turns the booleans into the flag byte and mergeIntoList
 * turns a Hashtable into the property list. All fields are final, and copy, copyWith and
 * withUpperCaseNames build new instances that pass on the same property list object.
 */
package ObroVo;

import java.sql.Types;
import java.util.Hashtable;
import java.util.List;

public class ColumnMetadata implements PropertyProvider {
   protected final int ordinal;
   protected final String catalogName;
   protected final String schemaName;
   protected final String tableName;
   protected final String columnName;
   /**
    * java.sql.Types code; BINARY and VARBINARY also change how scale is set.
    */
   protected final int sqlType;
   /**
    * Filled from the protected constructor's precision argument, except that BINARY or VARBINARY
    * with a precision of 0 is stored as 1.
    */
   protected final int scale;
   /**
    * Filled from the protected constructor's scale argument.
    */
   protected final int displayWidth;
   protected final int maxLength;
   protected final int columnType;
   /**
    * Packed booleans, as the is methods read them: 1 signed, 2 case-sensitive, 4 auto-increment, 8
    * currency, 16 nullable, 32 read-only, 64 searchable.
    */
   protected final byte flagBits;
   protected final String format;
   protected final String hint;
   /**
    * Name/value property list read by getProperty and getPropertyNames; it may be null, and copies
    * share this same list object.
    */
   protected final List<String> typeNames;

   public ColumnMetadata(String name, String type) {
      // Builds a column with ordinal -1, empty catalog, schema and table, and SQL type 12, which
      // is java.sql.Types.VARCHAR; the type argument goes into the remarks slot.
      this(-1, "", "", "", "", name, type, 12, 2000, 0, 0, false, false, false, true, true, false, false, (String)null, (String)null, (Hashtable)null);
   }

   /** A result column of the given SQL type (a java.sql.Types code) and type name; the base name and the label stand in for a missing name and alias. */
   public ColumnMetadata(String columnName, String baseColumnName, String alias, String label, int sqlType, String typeName) {
      this(-1, "", "", "", alias != null ? alias : label, columnName != null ? columnName : baseColumnName, typeName, sqlType, 2000, 0, 0, false, false, false, true, true, false, false, (String)null, (String)null, (Hashtable)null);
   }

   public ColumnMetadata(String columnName, int sqlType, int maxLength) {
      this(-1, "", "", "", "", columnName, (String)null, sqlType, maxLength, 0, 0, false, false, false, true, true, false, false, (String)null, (String)null, (Hashtable)null);
   }

   public ColumnMetadata(int ordinal, String catalogName, String schemaName, String columnName, String remarks, int sqlType, int maxLength) {
      this(ordinal, "", "", catalogName, schemaName, columnName, remarks, sqlType, maxLength, 0, 0, false, false, false, true, true, false, false, (String)null, (String)null, (Hashtable)null);
   }

   public ColumnMetadata(String tableName, String alias, String columnName, String remarks, int sqlType, int maxLength) {
      this(-1, "", "", tableName, alias, columnName, remarks, sqlType, maxLength, 0, 0, false, false, false, true, true, false, false, (String)null, (String)null, (Hashtable)null);
   }

   /**
    * Renumbers an existing column: each stored value is carried into the matching slot of the
    * protected constructor and the property list is shared; alias and remarks are left null.
    */
   public ColumnMetadata(int ordinal, ColumnMetadata metadata) {
      this(ordinal, metadata.catalogName, metadata.schemaName, metadata.tableName, (String)null, metadata.columnName, (String)null, metadata.sqlType, metadata.scale, metadata.displayWidth, metadata.maxLength, metadata.columnType, metadata.flagBits, metadata.format, metadata.hint, metadata.typeNames);
   }

   /**
    * Reuses tableName as the alias and columnName as the remarks before delegating.
    */
   public ColumnMetadata(int ordinal, String catalogName, String schemaName, String tableName, String columnName, int sqlType, int maxLength, int columnType, int precision, boolean readOnly, boolean searchable, boolean signed, boolean caseSensitive, boolean currency, boolean nullable, boolean isTextNumber, String format, String hint, Hashtable typesTable) {
      this(ordinal, catalogName, schemaName, tableName, tableName, columnName, columnName, sqlType, maxLength, columnType, precision, readOnly, searchable, signed, caseSensitive, currency, nullable, isTextNumber, format, hint, typesTable);
   }

   public ColumnMetadata(int ordinal, String catalogName, String schemaName, String tableName, String alias, String columnName, String remarks, int sqlType, int maxLength, int columnType, int precision, boolean readOnly, boolean searchable, boolean signed, boolean caseSensitive, boolean currency, boolean nullable, boolean isTextNumber, String format, String hint, Hashtable typesTable) {
      this(ordinal, catalogName, schemaName, tableName, alias, columnName, remarks, sqlType, 0, maxLength, columnType, precision, readOnly, searchable, signed, caseSensitive, currency, nullable, isTextNumber, format, hint, typesTable);
   }

   public ColumnMetadata(int ordinal, String catalogName, String schemaName, String tableName, String alias, String columnName, String remarks, int sqlType, int precision, int scale, int maxLength, int columnType, boolean readOnly, boolean searchable, boolean signed, boolean caseSensitive, boolean currency, boolean nullable, boolean isTextNumber, String format, String hint, Hashtable typesTable) {
      // The seven booleans are packed into one byte, and the Hashtable becomes the property list,
      // starting from no existing list.
      this(ordinal, catalogName, schemaName, tableName, alias, columnName, remarks, sqlType, precision, scale, maxLength, columnType, NameValueLists.encodeFlags(readOnly, searchable, signed, caseSensitive, currency, nullable, isTextNumber), format, hint, NameValueLists.mergeIntoList((List)null, typesTable));
   }

   public ColumnMetadata(int ordinal, String catalogName, String schemaName, String tableName, String columnName, int sqlType, int precision, int scale, int maxLength, int columnType, boolean readOnly, boolean searchable, boolean signed, boolean caseSensitive, boolean currency, boolean nullable, boolean isTextNumber, String format, String hint, List<String> variants) {
      this(ordinal, catalogName, schemaName, tableName, (String)null, columnName, (String)null, sqlType, precision, scale, maxLength, columnType, NameValueLists.encodeFlags(readOnly, searchable, signed, caseSensitive, currency, nullable, isTextNumber), format, hint, variants);
   }

   protected ColumnMetadata(int ordinal, String catalogName, String schemaName, String tableName, String alias, String columnName, String remarks, int sqlType, int precision, int scale, int maxLength, int columnType, byte flagBits, String format, String hint, List<String> variants) {
      this.ordinal = ordinal;
      this.catalogName = catalogName;
      this.schemaName = schemaName;
      this.tableName = tableName;
      this.columnName = columnName;
      this.sqlType = sqlType;
      // Example: VARBINARY with precision 0 gives getScale() 1, while precision 10 gives 10; other
      // types keep the precision as given.
      if ((sqlType == Types.BINARY || sqlType == Types.VARBINARY) && precision == 0) {
         this.scale = 1;
      } else {
         this.scale = precision;
      }

      this.displayWidth = scale;
      this.maxLength = maxLength;
      this.columnType = columnType;
      this.flagBits = flagBits;
      this.format = format;
      this.hint = hint;
      this.typeNames = variants;
   }

   /**
    * Builds a column from the explicit values given and takes only the property list from
    * metadata, which therefore must not be null.
    */
   public static ColumnMetadata copyWith(ColumnMetadata metadata, int ordinal, String catalogName, String schemaName, String tableName, String alias, String columnName, String remarks, int sqlType, int precision, int scale, int maxLength, int columnType, boolean readOnly, boolean searchable, boolean signed, boolean caseSensitive, boolean currency, boolean nullable, boolean isTextNumber, String format, String hint) {
      return new ColumnMetadata(ordinal, catalogName, schemaName, tableName, alias, columnName, remarks, sqlType, precision, scale, maxLength, columnType, NameValueLists.encodeFlags(readOnly, searchable, signed, caseSensitive, currency, nullable, isTextNumber), format, hint, metadata.typeNames);
   }

   /**
    * A null metadata gives null, and an adjust of 0 gives a plain copy. Otherwise alias and
    * remarks are dropped and every other value, including the property list, is carried over.
    */
   public static ColumnMetadata withUpperCaseNames(ColumnMetadata metadata, int adjust) {
      if (metadata != null && adjust != 0) {
         String catalogName = null;
         String schemaName = null;
         String tableName = null;
         String columnName = null;
         // Only the lowest bit of adjust is tested, so adjust 1 and adjust 3 both upper-case each
         // non-null name.
         if ((adjust & 1) > 0) {
            catalogName = metadata.getCatalogName();
            schemaName = metadata.getSchemaName();
            tableName = metadata.getTableName();
            columnName = metadata.getColumnName();
            if (catalogName != null) {
               catalogName = catalogName.toUpperCase();
            }

            if (schemaName != null) {
               schemaName = schemaName.toUpperCase();
            }

            if (tableName != null) {
               tableName = tableName.toUpperCase();
            }

            if (columnName != null) {
               columnName = columnName.toUpperCase();
            }
         }

         return new ColumnMetadata(metadata.ordinal, catalogName, schemaName, tableName, (String)null, columnName, (String)null, metadata.sqlType, metadata.scale, metadata.displayWidth, metadata.maxLength, metadata.columnType, metadata.flagBits, metadata.format, metadata.hint, metadata.typeNames);
      } else {
         return metadata != null ? metadata.copy() : null;
      }
   }

   public int getOrdinal() {
      return this.ordinal;
   }

   public String getCatalogName() {
      return this.catalogName;
   }

   public String getSchemaName() {
      return this.schemaName;
   }

   public String getTableName() {
      return this.tableName;
   }

   public String getAlias() {
      return null;
   }

   public String getColumnName() {
      return this.columnName;
   }

   public String getRemarks() {
      return null;
   }

   public int getPrecision() {
      return this.sqlType;
   }

   public int getScale() {
      return this.scale;
   }

   public int getDisplayWidth() {
      return this.displayWidth;
   }

   public int getMaxLength() {
      return this.maxLength;
   }

   public int getColumnType() {
      return this.columnType;
   }

   public String getSystemDataType() {
      // Null when there is no property list; otherwise the value stored under SystemDataType.
      return this.typeNames != null ? this.getProperty("SystemDataType") : null;
   }

   public boolean isReadOnly() {
      return (this.flagBits & 32) != 0;
   }

   public boolean isSearchable() {
      return (this.flagBits & 64) != 0;
   }

   public boolean isSigned() {
      return (this.flagBits & 1) != 0;
   }

   public boolean isCaseSensitive() {
      return (this.flagBits & 2) != 0;
   }

   public boolean isAutoIncrement() {
      return (this.flagBits & 4) != 0;
   }

   public boolean isCurrency() {
      return (this.flagBits & 8) != 0;
   }

   public boolean isNullable() {
      return (this.flagBits & 16) != 0;
   }

   public boolean isDeleteFlag() {
      // Case-insensitive match of the column name against a fixed marker name; a null column name
      // gives false.
      return "_cdatasync_deleted".equalsIgnoreCase(this.columnName);
   }

   public boolean hasSourceColumn() {
      String source = this.getProperty("sourcecolumnname");
      // An absent value and an empty value both count as no source column.
      return source != null && source.length() > 0;
   }

   public String getFormat() {
      return this.format;
   }

   public String getHint() {
      return this.hint;
   }

   @Override
   public String getProperty(String key) {
      // Lookup is done by NameValueLists over typeNames, which may be null.
      return NameValueLists.lookupValue(this.typeNames, key);
   }

   @Override
   public String[] getPropertyNames() {
      return NameValueLists.keysOf(this.typeNames);
   }

   public ColumnMetadata copy() {
      // A new instance with identical stored values and the same property list object.
      return new ColumnMetadata(this.ordinal, this.catalogName, this.schemaName, this.tableName, (String)null, this.columnName, (String)null, this.sqlType, this.scale, this.displayWidth, this.maxLength, this.columnType, this.flagBits, this.format, this.hint, this.typeNames);
   }

   List<String> getTypeNames() {
      return this.typeNames;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // Returns copy(), so it never reaches Object.clone and never throws
      // CloneNotSupportedException itself.
      return this.copy();
   }
}
