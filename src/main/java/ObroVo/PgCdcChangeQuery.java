/*
 * Builds the SQL that reads pending changes for one table from a PostgreSQL logical replication
 * slot with pg_logical_slot_peek_changes, which returns changes without consuming them. The query
 * shape depends on the slot's decoding plugin, and a non-empty lastLsn limits rows to later log
 * positions.
 */
package ObroVo;

class PgCdcChangeQuery extends BaseChangeQuery
{
  public PgCdcChangeQuery(PostgreSQLConnector adapter, String slotName, MetadataSource metaSource)
  {
    super(adapter, slotName, metaSource);
  }

  @Override
  protected String buildQuery(String slotName, TableName tableName, String decodingPlugin, String lastLsn)
    throws Exception
  {
    String result;
    if (StringUtils.isEqual(decodingPlugin, "test_decoding"))
    {
      // test_decoding output is filtered with LIKE on the line prefix "table <formatted name>: ",
      // with quote_all_identifiers turned on so that identifiers in the output are quoted.
      String condition = "table " + formatTableName(tableName) + ": ";

      if (!StringUtils.isEmpty(lastLsn))
        result = StringUtils.format("SET quote_all_identifiers TO ON; select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL) where lsn > '{1}' and data like '{2}%'", new String[] { quoteLiteral(slotName), quoteLiteral(lastLsn), quoteLiteral(condition) });
      else
        result = StringUtils.format("SET quote_all_identifiers TO ON; select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL) where data like '{1}%'", new String[] { quoteLiteral(slotName), quoteLiteral(condition) });
    }
    else if (StringUtils.isEqual(decodingPlugin, "wal2json"))
    {
      // wal2json filters on the server through its add-tables option, which is given schema.name.
      if (!StringUtils.isEmpty(lastLsn))
        result = StringUtils.format("select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'add-tables', '{1}') where lsn > '{2}'", new String[] { quoteLiteral(slotName), quoteLiteral(tableName.getSchema() + "." + tableName.getName()), quoteLiteral(lastLsn) });
      else
        result = StringUtils.format("select xid, data from pg_logical_slot_peek_changes('{0}', NULL, NULL, 'add-tables', '{1}')", new String[] { quoteLiteral(slotName), quoteLiteral(tableName.getSchema() + "." + tableName.getName()) });
    }
    else
    {
      // Any other plugin name, null included, is rejected.
      throw new ConnectorException2("[PGSQL CDC]", "Unsupported decoding plugin: " + decodingPlugin);
    }

    return result;
  }

  // Escapes single quotes for use inside a SQL string literal.
  private static String quoteLiteral(String value)
  {
    // Null stays null; for example, a'b becomes a''b.
    return value == null ? null : value.replace("'", "''");
  }
}
