package ObroVo;

public abstract class ColumnDescriber {
  public abstract ColumnMetadata describeColumn(TableName tableName, ColumnExpression columnName) throws Exception;
}
