/*
 * A statement on a connection in analyze-only mode: the query is prepared on the metadata
 * connection for its result columns only (request type 2), so no rows are fetched.
 */
package ObroVo;

class AnalyzeStatement extends CrmBaseStatement {
    @Override
    protected ColumnAlterSpec createResult() throws Exception {
        MetadataConnection metadata = getMetadataConnection();
        if (this.preparedRequest == null) {
            this.preparedRequest = createResult(metadata, new ProtocolRequest(this.statement, 2));
        }
        return metadata.executeQuery(this.preparedRequest, this.parameters, this.maxRows);
    }
}
