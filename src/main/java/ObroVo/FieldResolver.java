package ObroVo;

/**
 * Names the data type of a column for the connection: a connection that keeps its own type names
 * (for example a type map given in its settings) answers with them, and null leaves the name to
 * the default mapping of TypeNameResolver.
 */
public interface FieldResolver
{
  String getTypeName(ColumnMetadata column) throws ConnectorException2;
}
