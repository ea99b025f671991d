package ObroVo;

import java.util.List;

public class ColumnInfo5 extends ColumnMetadata {
  private String schemaName2;
  private String tableName2;

  public ColumnInfo5(int cdatasync_ddk_version1, String qualifierName, String schemaName, String tableName1, String tableName2, String name, String remarks, int sqlType, int scale, int displaySize, int length, int colType, boolean readOnly, boolean searchable, boolean signed, boolean caseSensitive, boolean autoIncrement, boolean currency, boolean nullable, String format, String hint, List<String> typeNames) {
    super(cdatasync_ddk_version1, qualifierName, schemaName, tableName1, name, sqlType, scale, displaySize, length, colType, readOnly, searchable, signed, caseSensitive, autoIncrement, currency, nullable, format, hint, typeNames);
    this.schemaName2 = tableName2;
    this.tableName2 = remarks;
  }

  public static ColumnInfo5 fromMetadata(int v, String tableName, String alias, String remarks, String hint, ColumnMetadata c) {
    return new ColumnInfo5(v, c.getCatalogName(), c.getSchemaName(), tableName, alias, remarks, hint, c.getPrecision(), c.getScale(), c.getDisplayWidth(), c.getMaxLength(), c.getColumnType(), c.isReadOnly(), c.isSearchable(), c.isSigned(), c.isCaseSensitive(), c.isAutoIncrement(), c.isCurrency(), c.isNullable(), c.getFormat(), c.getHint(), NameValueLists.toPairList(c));
  }

  public static ColumnInfo5 copyUpperCase(ColumnInfo5 c, int range) {
    if (c != null && range != 0) {
      String qualifierName = null;
      String schemaName = null;
      String tableName2 = null;
      String alias = null;
      String remarks = null;
      String hint = null;
      if ((range & 1) > 0) {
        qualifierName = c.getCatalogName();
        schemaName = c.getSchemaName();
        tableName2 = c.getTableName();
        alias = c.getAlias();
        remarks = c.getColumnName();
        hint = c.getRemarks();
        if (qualifierName != null) {
          qualifierName = qualifierName.toUpperCase();
        }

        if (schemaName != null) {
          schemaName = schemaName.toUpperCase();
        }

        if (tableName2 != null) {
          tableName2 = tableName2.toUpperCase();
        }

        if (alias != null) {
          alias = alias.toUpperCase();
        }

        if (remarks != null) {
          remarks = remarks.toUpperCase();
        }

        if (hint != null) {
          hint = hint.toUpperCase();
        }
      }

      return new ColumnInfo5(c.ordinal, qualifierName, schemaName, tableName2, alias, remarks, hint, c.sqlType, c.scale, c.displayWidth, c.maxLength, c.columnType, c.isReadOnly(), c.isSearchable(), c.isSigned(), c.isCaseSensitive(), c.isAutoIncrement(), c.isCurrency(), c.isNullable(), c.format, c.hint, c.typeNames);
    } else {
      return (ColumnInfo5) c.copy();
    }
  }

  @Override
  public String getAlias() {
    return this.schemaName2;
  }

  @Override
  public String getRemarks() {
    return this.tableName2;
  }

  @Override
  public ColumnMetadata copy() {
    return new ColumnInfo5(this.ordinal, this.catalogName, this.schemaName, this.tableName, this.schemaName2, this.columnName, this.tableName2, this.sqlType, this.scale, this.displayWidth, this.maxLength, this.columnType, this.isReadOnly(), this.isSearchable(), this.isSigned(), this.isCaseSensitive(), this.isAutoIncrement(), this.isCurrency(), this.isNullable(), this.format, this.hint, this.typeNames);
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    return this.copy();
  }
}
