package ObroVo;

/**
 * Resolves the type name that metadata reports for a column: the name that the connection's type
 * map gives, else the column's own SystemDataType, else the driver's name for its java.sql.Types
 * code.
 */
class TypeNameResolver
{
  public static String resolveTypeName(ColumnMetadata column, Object typeMap) throws ConnectorException2
  {
    if (typeMap instanceof FieldResolver)
    {
      String name = ((FieldResolver) typeMap).getTypeName(column);
      if (!StringUtils.isNullOrEmpty(name))
        return name;
    }
    String systemType = column.getSystemDataType();
    if (!StringUtils.isNullOrEmpty(systemType))
      return systemType;
    return ColumnTypeMapper.getTypeName(column.getPrecision());
  }
}
