/*
 * Gives SQL text for connection properties, with or without hints, or the held SQL.
 */
package ObroVo;

public interface SqlTextProvider {
  String toSqlWithHints(ConnectionProperties2 properties, String[] hints) throws ConnectorException2;
  
  String toSql(ConnectionProperties2 properties) throws ConnectorException2;
  
  String getSql() throws ConnectorException2;
}
