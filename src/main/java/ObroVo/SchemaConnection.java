/*
 * Mutable pairing of a schema name with its ValueHolder connection, read when key-constraint
 * metadata is built.
 */
package ObroVo;

final class SchemaConnection
{
    public String schemaName;
    public ValueHolder connection;
}
