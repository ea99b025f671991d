package ObroVo;

public interface QueryHandler {
  FunctionDescriptor resolve(FunctionExpression functionExpression) throws Exception;

  FunctionDescriptor open(String functionName, int argumentCount, String connectionName);

  boolean matches(TableName tableName, FunctionExpression functionExpression);
}
