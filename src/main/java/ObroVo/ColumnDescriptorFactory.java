/*
 * Builds a CrmBaseStatement for a connection from either a change type and table name or a
 * QueryExpression.
 */
package ObroVo;

public interface ColumnDescriptorFactory
{
    CrmBaseStatement createDescriptor(CoreConnection conn, int changeType, String tableName) throws Exception;

    CrmBaseStatement createDescriptorFor(CoreConnection conn, QueryExpression operation) throws Exception;
}
