/*
 * Statement that opens its result set directly and returns it unchanged; initialize does nothing.
 * Any session created for it is switched to auto-commit.
 */
package ObroVo;

class SingleRowProcessor extends CrmBaseStatement
{
    @Override
    protected void initialize() throws Exception {
    }

    @Override
    protected ConnectionSession createResult(MetadataConnection connection, ProtocolRequest request)
            throws Exception {
        ConnectionSession result = super.createResult(connection, request);
        // A null session is returned as it is, without setting auto-commit.
        if (result != null) {
            result.setAutoCommit(true);
        }
        return result;
    }

    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        return openResultSet();
    }

    @Override
    protected ColumnAlterSpec processResult(ColumnAlterSpec result) throws Exception {
        return result;
    }

}
