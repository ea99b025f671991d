/*
 * Builds a SQL Server change-data-capture query over a table's change rows and wraps its results
 * for sync. buildQuery selects the LSN as hex text, the requested columns, an operation letter
 * when either flag is set, an active bit and the change time, limited by optional start and end
 * LSNs. With primary keys it keeps only the newest change per key. wrapResult passes the base
 * result to SyncRowSetWrapper with the same two flags.
 */
package ObroVo;

import java.util.ArrayList;

class CdcSelectBuilder extends CdcQueryBase {
  public CdcSelectBuilder(BaseJdbcDriver driver, boolean withOperation, boolean withStateFlag) {
    super(driver);

    this.withOperation = withOperation;
    this.withStateFlag = withStateFlag;
  }

  private boolean withOperation;
  private boolean withStateFlag;

  @Override
  public ColumnAlterSpec wrapResult(ConnectionSession session, EmptyList options) throws Exception {
    ColumnAlterSpec set = super.wrapResult(session, options);

    return new SyncRowSetWrapper(set, withOperation, withStateFlag);
  }

  @Override
  protected String buildQuery(CdcRequest request, ArrayList<String> columns, ArrayList<String> primaryColumns) {
    // Change rows are read from the table in the cdc schema named after the source table with a
    // _CT suffix; no catalog is passed.
    String tableName = qualifyTable(null, "cdc", request.getTableName() + "_CT");

    StringBuilder buffer = new StringBuilder();
    buffer.append("select convert(varchar(32), __$start_lsn, 1) as ").append("position").append(", ");

    for (int i = 0; i < columns.size(); i++) {
      buffer.append(dialect.quoteIdentifier(columns.get(i)));

      if (i != columns.size() - 1) {
        buffer.append(", ");
      }
    }

    buffer.append(", ");

    // Either flag adds the same column: code 1 becomes D, 2 becomes I, and 3 and 4 both become U.
    if (withOperation || withStateFlag) {
      buffer.append("cast ((CASE __$operation WHEN 1 THEN 'D' WHEN 2 THEN 'I' WHEN 3 THEN 'U' WHEN 4 THEN 'U' END) as VARCHAR) as ").append("_cdatasync_operation").append(", ");
    }

    // Only deletes (code 1) give 0, so a row counts as active unless it was deleted.
    buffer.append("cast ((CASE __$operation WHEN 1 THEN 0 else 1 END) as BIT) as ").append("_cdatasync_active").append(", ");
    buffer.append("TODATETIMEOFFSET(sys.fn_cdc_map_lsn_to_time([__$start_lsn]), DATEPART(TZOFFSET, SYSDATETIMEOFFSET())) as ").append("_cdatasync_start");
    buffer.append(" from ");

    if (primaryColumns != null && primaryColumns.size() > 0) {
      buffer.append("(select *, ROW_NUMBER() over(partition by ");

      for (int i = 0; i < primaryColumns.size(); i++) {
        buffer.append(dialect.quoteIdentifier(primaryColumns.get(i)));

        if (i != primaryColumns.size() - 1) {
          buffer.append(", ");
        }
      }

      // Rows of each key are numbered from the newest LSN and command id, and only lastIndex 1 is
      // kept, so one row remains per key: a key inserted at 0x10 and updated at 0x20 yields only
      // the 0x20 row.
      buffer.append(" order by __$start_lsn desc, __$command_id desc) as lastIndex");
      buffer.append(" from ").append(tableName);
      buffer.append(" join cdc.lsn_time_mapping on ").append(tableName).append(".[__$start_lsn]").append(" = ");
      buffer.append("cdc.lsn_time_mapping.start_lsn");
      buffer.append(" where __$operation != 3");

      if (!StringUtils.isEmpty(request.getStartLsn())) {
        buffer.append(" and __$start_lsn > ").append(lsnLiteral(request.getStartLsn()));
      }

      if (!StringUtils.isEmpty(request.getEndLsn())) {
        buffer.append(" and __$start_lsn <= ").append(lsnLiteral(request.getEndLsn()));
      }

      buffer.append(") temp where temp.lastIndex = 1");
    }
    else {
      buffer.append(tableName);
      buffer.append(" join cdc.lsn_time_mapping on ").append(tableName).append(".[__$start_lsn]").append(" = ");
      buffer.append("cdc.lsn_time_mapping.start_lsn ");
      buffer.append("where __$operation != 3");

      if (!StringUtils.isEmpty(request.getStartLsn())) {
        buffer.append(" and __$start_lsn > ").append(lsnLiteral(request.getStartLsn()));
      }

      if (!StringUtils.isEmpty(request.getEndLsn())) {
        buffer.append(" and __$start_lsn <= ").append(lsnLiteral(request.getEndLsn()));
      }
    }

    return buffer.toString();
  }

  /**
   * Only a trimmed 0x-prefixed hex literal passes, and it is appended unquoted as a binary
   * constant; any other text throws IllegalArgumentException.
   */
  private static String lsnLiteral(String lsn) {
    String value = lsn.trim();
    if (!value.matches("0[xX][0-9A-Fa-f]+")) {
      throw new IllegalArgumentException("Invalid LSN value: " + lsn);
    }
    return value;
  }
}
