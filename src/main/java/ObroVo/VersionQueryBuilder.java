package ObroVo;

class VersionQueryBuilder extends FlashbackQueryHandler {
  public VersionQueryBuilder(BaseJdbcDriver driver) {
    super(driver);
  }

  @Override
  protected String buildQuery(FlashbackQueryHandler.TableVersionInfo vi, ColumnMetadata[] cols) {
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT versions_startscn AS \"").append("version").append("\", ");
    sql.append("CASE versions_operation when 'D' THEN 1 ELSE 0 END AS \"").append("_cdatasync_deleted").append("\", ");

    for (int i = 0; i < cols.length; ++i) {
      sql.append("\"").append(cols[i].getColumnName()).append("\"");
      if (i < cols.length - 1) {
        sql.append(", ");
      }
    }

    sql.append(" FROM ").append(vi.tableName).append(" VERSIONS BETWEEN SCN ");
    sql.append(vi.minVersion).append(" AND ").append(vi.currentVersion);
    sql.append(" where  ((versions_endscn IS NULL AND versions_xid IS NOT NULL AND versions_operation != 'D') or ");
    sql.append(" (versions_operation = 'D')) ");
    sql.append(" AND versions_startscn > ").append(vi.minVersion);
    return sql.toString();
  }
}
