/*
 * What a target database and its driver can do, as its adapter reports it: the SQL statements it
 * takes, the connection properties it needs, whether it has catalogs, schemas, temp tables,
 * transactions and MERGE, and the replication settings a driver may publish about itself. The
 * adapter builds one in getCapabilities and the bulk operations read it before they choose how to
 * write.
 */
package ObroVo;

public class DriverCapabilities {
    /** dialectKind of an Oracle database. */
    public static final int ORACLE = 1;
    /** identifierCase of a database that stores unquoted names in upper case. */
    public static final int UPPER_CASE = 1;
    /** identifierCase of a database that stores unquoted names in lower case. */
    public static final int LOWER_CASE = 2;

    /** The SQL statements the database takes, e.g. CREATE, INSERT, MERGE. */
    public String[] supportedCommands = { "CREATE", "DROP", "INSERT", "UPDATE", "DELETE" };
    /** Connection properties that must be given. */
    public String[] requiredProperties = new String[0];
    /** Column names that identify a row when the table has no primary key. */
    public String[] keyProperties = new String[0];
    public String[] replicationSkipTables;
    public String[] ignoreIntervalsOnInitialReplicate;
    public String[] replicationTimecheckColumns;
    public String replicationMinDateQuery;
    public String replicationMinFunction;
    public String replicationStartDate;
    public String replicationMaxDateQuery;
    public String replicationMaxFunction;
    /** The kind of database whose SQL the adapter writes, 0 when it is the standard kind. */
    public int dialectKind;
    /** How the database stores unquoted identifiers, 0 when it keeps their case. */
    public int identifierCase;
    /** True once the capabilities were read from the driver. */
    public boolean capabilitiesLoaded;
    /** True when the target is a driver of the product family that publishes its capabilities. */
    public boolean cdataDriver;
    public boolean vendorFlag;
    public boolean realDb;
    public boolean checkcacheUseParentId;
    public boolean mergeAlways;
    public boolean supportsMultipleCatalogs;
    public boolean supportsMultipleSchemas;
    public boolean supportsSchemas;
    public boolean supportsTables = true;
    public boolean supportsProcedures;
    public boolean supportsSynonyms;
    public boolean supportsTransactions = true;
    /** True when DDL runs inside a transaction and so waits for its commit. */
    public boolean transactionalDdl;
    public boolean supportsTempTables;
    public boolean supportsGlobalTempTables;
    public boolean supportsCreateTableAs;
    public boolean supportsTableCopy;
    public boolean supportsInsertSelect;
    public boolean supportsDropIfExists;
    public boolean supportsAlterTable;
    /** True when columns can be added to an existing table. */
    public boolean allowsColumnAddition;
    public boolean supportsMerge;
    public boolean supportsUpsert;
    /** True when a merge matches rows on the key columns the options give. */
    public boolean mergeOnKeyColumns;
    public boolean supportsHistory;
    public boolean supportsPaging;
    public boolean supportsUnsigned;
    public boolean useLocalDateTime;
    public boolean useDateTimeOffset;
    public boolean customSqlEnabled;

    /**
     * True when the database takes the SQL statement, in any letter case.
     */
    public boolean supportsCommand(String command) {
        if (this.supportedCommands == null || command == null) {
            return false;
        }
        for (String c : this.supportedCommands) {
            if (command.equalsIgnoreCase(c)) {
                return true;
            }
        }
        return false;
    }
}
