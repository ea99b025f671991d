/*
 * Builds the SQL that reads pending row changes for one table from a PostgreSQL logical
 * replication slot, and wraps the base result in a ChangeTrackingResultSet carrying the
 * schema-info and timestamp flags. The query text depends on the slot's output plugin.
 * test_decoding rows are filtered in SQL by a text prefix, while wal2json is told the table
 * through its add-tables option. Both use pg_logical_slot_peek_changes, which returns changes
 * without consuming them, and both skip changes at or before a given LSN.
 */
package ObroVo;

class PgLogicalDecodingReader extends BaseChangeQuery
{
    private boolean includeSchemaInfo;
    private boolean includeTimestamps;

    public PgLogicalDecodingReader(PostgreSQLConnector visitor, String sourceName, MetadataSource connection,
        boolean includeSchemaInfo, boolean includeTimestamps) {
        super(visitor, sourceName, connection);
        this.includeSchemaInfo = includeSchemaInfo;
        this.includeTimestamps = includeTimestamps;
    }
    
    @Override
    public ColumnAlterSpec executeQuery(ConnectionSession commandText, EmptyList parameters)
        throws Exception {
        // The base query result must be a BufferedResultSet, or the cast throws.
        BufferedResultSet reader = (BufferedResultSet)super.executeQuery(commandText, parameters);
        return new ChangeTrackingResultSet(reader, this.includeSchemaInfo, this.includeTimestamps);
    }

    @Override
    protected String buildQuery(String sourceName, TableName tableName, String pluginName, String slotLsn)
    throws Exception
    {
        String query;
        if (StringUtils.isEqual(pluginName, "test_decoding")) {
            String tablePattern = "table " + formatTableName(tableName) + ": ";
            // select the table's changes together with the COMMIT rows.
            if (!StringUtils.isNullOrEmpty(slotLsn)) {
                // The parentheses matter because AND binds tighter than OR; without them, COMMIT
                // rows at any LSN would return. Only changes with lsn strictly above slotLsn come
                // back, so the change at that LSN is not read again.
                query = "SET quote_all_identifiers TO ON;" +
                       "select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'include-timestamp', 'on')" +
                       " where lsn > '{1}' and (data like '{2}%' or data like '{3}%')";
                // Every substituted value is escaped except the constant COMMIT prefix.
                query = StringUtils.format(query, new String[]{escapeLiteral(sourceName), escapeLiteral(slotLsn), escapeLiteral(tablePattern), "COMMIT "});
            }
            else {
                query = "SET quote_all_identifiers TO ON;" +
                    "select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'include-timestamp', 'on')" +
                    " where data like '{1}%' or data like '{2}%'";
                query = StringUtils.format(query, new String[]{escapeLiteral(sourceName), escapeLiteral(tablePattern), "COMMIT "});
            }
        }
        else if (StringUtils.isEqual(pluginName, "wal2json")) {
            if (!StringUtils.isNullOrEmpty(slotLsn)) {
                query = "select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'add-tables', '{1}', 'include-timestamp', 'on')" +
                    " where lsn > '{2}'";
                // The add-tables value is the schema and the table name joined by a dot, escaped
                // as one string literal.
                query = StringUtils.format(query, new String[]{escapeLiteral(sourceName), escapeLiteral(tableName.getSchema()+"." +tableName.getName()), escapeLiteral(slotLsn)});
            }
            else {
                query = "select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'add-tables', '{1}', 'include-timestamp', 'on')";
                query = StringUtils.format(query, new String[]{escapeLiteral(sourceName), escapeLiteral(tableName.getSchema()+"." +tableName.getName())});
            }
        }
        else
           throw new ConnectorException2("[PGSQL CDC]", "Unsupported decoding plugin: " + pluginName);
        
        return query;
    }

    // doubles single quotes so the value stays inside its string literal.
    private static String escapeLiteral(String value) {
        // A null value stays null, and a'b becomes a''b.
        return value == null ? null : value.replace("'", "''");
    }
}
