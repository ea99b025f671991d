package ObroVo;

public abstract class ColumnDescriber {
  public abstract ColumnMetadata2 describeColumn(TableName tableName, ColumnExpression columnName) throws Exception;
}
