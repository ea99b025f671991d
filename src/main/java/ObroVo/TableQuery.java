package ObroVo;

/**
 * The options that the system tables are built with.
 */
class TableQuery
{
    /**
     * Whether a failure to read metadata fails the query (else it is logged and skipped).
     */
    public boolean reportMetadataExceptions = false;

    /**
     * Whether table and column names are reported in upper case.
     */
    public boolean upperCaseNames = false;
}
