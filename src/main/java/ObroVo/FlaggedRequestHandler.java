/*
 * Delegates result creation to BinlogChangeQuery, then wraps the returned BinlogResultSet in a
 * CdcSyncTable that carries the flags fixed at construction.
 */
package ObroVo;

// Wraps the parent's result together with two flags.
class FlaggedRequestHandler extends BinlogChangeQuery {
    private boolean cacheResult;
    private boolean skipValidation;

    public FlaggedRequestHandler(DerbyAdapter adapter, MetadataSource database,
                                 boolean holdLog, boolean verify) {
        super(adapter, database);
        // holdLog is stored as cacheResult and verify as skipValidation, and both pass unchanged
        // to every CdcSyncTable made here.
        this.cacheResult = holdLog;
        this.skipValidation = verify;
    }

    @Override
    public ColumnAlterSpec createWrappedResult(ConnectionSession session, EmptyList entity) throws Exception {
        // The cast throws ClassCastException if the parent returns anything other than a
        // BinlogResultSet.
        BinlogResultSet binlog = (BinlogResultSet)super.createWrappedResult(session, entity);
        return new CdcSyncTable(binlog, this.cacheResult, this.skipValidation);
    }
}
