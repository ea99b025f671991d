package ObroVo;

/**
 * What a change data capture query reads: the table and the range of log sequence numbers (the
 * changes after startLsn, up to and including endLsn; an empty bound is open).
 */
class CdcRequest {
  private final String tableName;
  private final String startLsn;
  private final String endLsn;

  public CdcRequest(String tableName, String startLsn, String endLsn) {
    this.tableName = tableName;
    this.startLsn = startLsn;
    this.endLsn = endLsn;
  }

  public String getTableName() {
    return tableName;
  }

  public String getStartLsn() {
    return startLsn;
  }

  public String getEndLsn() {
    return endLsn;
  }
}
