package ObroVo;

public interface ColumnDescriptorFactory
{
    CrmBaseStatement createDescriptor(DataConnection conn, int changeType, String tableName) throws Exception;

    CrmBaseStatement createDescriptorFor(DataConnection conn, QueryExpression operation) throws Exception;
}
