/*
 * Runs a flashback read over the table named in the incoming statement. createSession gets the
 * table's version info, which checks DBA_FLASHBACK_ARCHIVE_TABLES for an enabled archive and loads
 * the lowest and highest versions_startscn, and rejects the request when disabled. It then matches
 * requested columns to the table's columns, lets a version parameter in the condition override the
 * lower bound, asks the subclass's buildQuery for the SQL, runs it and returns the rows with the
 * table's column metadata. Version info is cached by quoted table name and evicted after each
 * completed query, so each call reloads it.
 */
package ObroVo;

import java.sql.Types;
import java.util.ArrayList;

abstract class FlashbackQueryHandler implements RequestExecutor {
   /**
    * Keyed by the quoted name from buildTableName; an entry for which createSession throws, such
    * as a disabled table, stays cached and is reused by later calls.
    */
   private ArrayList<TableVersionInfo> versionCache = new ArrayList();
   private BaseJdbcDriver executor;

   public FlashbackQueryHandler(BaseJdbcDriver jdbc) {
      this.executor = jdbc;
   }

   @Override
   public ColumnAlterSpec createSession(ConnectionSession session, EmptyList list) throws Exception {
      ColumnAlterSpec idr = null;
      ColumnMetadata[] meta = null;
      // If the session, request, connection or statement is missing, nothing runs and the result
      // wraps a null reader and null metadata.
      if (session != null && session.getRequest() != null && session.getRequest().getConnection() != null && session.getRequest().getConnection().getStatement() != null) {
         TableName parts = session.getRequest().getConnection().getStatement().getTable();
         TableVersionInfo resourceId = this.getVersionInfo(parts.getCatalog(), parts.getSchema(), parts.getName());
         if (resourceId == null || !resourceId.enabled) {
            throw new ConnectorException2("OracleFlashBack", "The feature is disabled");
         }

         // Table columns are read only after the enabled check, so a disabled table fails before
         // any metadata query.
         meta = this.executor.getColumns(parts.getCatalog(), parts.getSchema(), parts.getName(), (String)null);
         ExpressionList columns = session.getRequest().getConnection().getStatement().getColumns();
         // matched keeps the statement's column order; a requested name with no table column stays
         // null, and when several table columns match, the last one wins.
         ColumnMetadata[] matched = new ColumnMetadata[columns.size()];

         for(int i = 0; i < columns.size(); ++i) {
            ColumnExpression col = (ColumnExpression)columns.get(i);
            // A lone * takes all table columns; * together with any other column throws.
            if (col instanceof AllColumnsExpression) {
               if (columns.size() > 1) {
                  throw new ConnectorException2("OracleFlashback", "Cannot support replicating both wildcard column and general columns, table: " + parts.getFullName());
               }

               matched = meta;
            } else {
               for(int j = 0; j < meta.length; ++j) {
                  if (StringUtils.isEqual(meta[j].getColumnName(), col.getName())) {
                     matched[i] = meta[j];
                  }
               }
            }
         }

         AbstractTask body = session.getRequest().getConnection().getStatement().getWhere();
         if (body != null) {
            // a "version" parameter in the condition overrides the minimum version
            resourceId.minVersion = StringUtils.parseLong(ConnectionHelper.findParameterForPlaceholder(list, (ParameterInfo)ConnectionHelper.findFirstMatchingExpression(body, "version", false)).getValue(), resourceId.minVersion);
         }

         // buildQuery sees minVersion and currentVersion from loadVersions, with minVersion
         // replaced when the condition supplied a version.
         String query = this.buildQuery(resourceId, matched);
         // The session's request is swapped for the built query before it runs.
         session.setRequest(new ProtocolRequest(QueryExpression.parse(query), 1));
         idr = this.executor.executeQuery(session, (EmptyList)null, 0);
         // Eviction forces the next call for this table to re-check the archive and reload the
         // versions.
         this.evictVersionInfo(parts.getCatalog(), parts.getSchema(), parts.getName());
      }

      return new OverrideColumnResultSet(idr, meta);
   }

   @Override
   public void close() {
   }

   /**
    * Returns the cached entry for the quoted name or builds one by checking the archive and then
    * loading versions; a new entry is cached even when disabled.
    */
   private TableVersionInfo getVersionInfo(String catalog, String schema, String tableName) throws Exception {
      String fullTableName = this.buildTableName(catalog, schema, tableName);
      if (this.versionCache != null && this.versionCache.size() > 0) {
         for(int i = 0; i < this.versionCache.size(); ++i) {
            if (StringUtils.isEqual(this.versionCache.get(i).tableName, fullTableName)) {
               return this.versionCache.get(i);
            }
         }
      }

      TableVersionInfo info = new TableVersionInfo();
      info.tableName = fullTableName;
      info.enabled = this.isFlashbackEnabled(tableName);
      this.loadVersions(info);
      this.versionCache.add(info);
      return info;
   }

   // checks DBA_FLASHBACK_ARCHIVE_TABLES for an enabled archive on the table
   private boolean isFlashbackEnabled(String tableName) {
      ColumnAlterSpec idr = null;
      ConnectionSession fetch1 = null;
      String enabled = "";

      try {
         String ex = "TABLE_NAME";
         String status = "STATUS";
         EmptyList plist = new EmptyList();
         // The bare table name binds to TABLE_NAME and the literal ENABLED to STATUS.
         plist.add(new ValueFormatter2("@p1", Types.VARCHAR, tableName));
         plist.add(new ValueFormatter2("@p2", Types.VARCHAR, "ENABLED"));
         ComparisonCondition where1 = new ComparisonCondition(new ColumnReference(ex), ComparisonOperator.EQUAL, new ParameterInfo("@p1"));
         ComparisonCondition where2 = new ComparisonCondition(new ColumnReference(status), ComparisonOperator.EQUAL, new ParameterInfo("@p2"));
         LogicalFilter cond = new LogicalFilter(where1, LogicalOperator.And, where2);
         ExpressionList select = new ExpressionList();
         select.add(new ColumnReference((TableName)null, "TABLE_NAME", "TABLE_NAME"));
         QueryExpression2 qe = new QueryExpression2((ValueResolver)null);
         qe.setTable(new TableName("", "", "DBA_FLASHBACK_ARCHIVE_TABLES"));
         qe.setSelectList(select);
         qe.setWhere(cond);
         DatabaseProvider s = DatabaseProvider.createDefault();
         s.appendQuery((JoinQueryExpression)qe);
         QueryExpression qexpr1 = QueryExpression.parse(s.toSql());
         ProtocolRequest preq = new ProtocolRequest(qexpr1, 1);
         fetch1 = this.executor.prepare(preq);
         idr = this.executor.executeQuery(fetch1, plist, 0);
         if (idr.next()) {
            // Column 0 is TABLE_NAME, read as type 12, java.sql.Types.VARCHAR, so the result is
            // true only when an ENABLED row returns the same table name.
            enabled = (String)idr.getValueAt(0, 12);
         }
      } catch (Exception e) {
         // Errors are logged at level 2 and not rethrown, leaving enabled at its initial value.
         this.executor.log(StringUtils.getStackTrace(e), 2);
      } finally {
         if (idr != null) {
            try {
               idr.close();
            } catch (Exception ignored) {
               ;
            }
         }

         if (fetch1 != null) {
            try {
               fetch1.close();
            } catch (Exception ignored) {
               ;
            }
         }

      }

      return StringUtils.isEqual(enabled, tableName);
   }

   private void loadVersions(TableVersionInfo info) throws Exception {
      ColumnAlterSpec idr = null;
      ConnectionSession fetch1 = null;

      try {
         StringBuilder ex = new StringBuilder();
         // The VERSIONS BETWEEN SCN MINVALUE AND MAXVALUE clause scans every row version, so the
         // aggregates give the oldest and newest start SCN.
         ex.append("SELECT MIN(versions_startscn) AS MINIMUM_VERSION, MAX(versions_startscn) AS CURRENT_VERSION FROM ");
         ex.append(info.tableName);
         ex.append(" versions between SCN MINVALUE AND MAXVALUE");
         JoinQueryExpression td = new UnparsedStatementNode(ex.toString(), null);
         DatabaseProvider s = DatabaseProvider.createDefault();
         s.appendQuery(td);
         QueryExpression qexp1 = QueryExpression.parse(s.toSql());
         ProtocolRequest preq = new ProtocolRequest(qexp1, 1);
         fetch1 = this.executor.prepare(preq);
         idr = this.executor.executeQuery(fetch1, (EmptyList)null, 0);
         ColumnFilter cf = new ColumnFilter(idr.getColumns());
         int min = cf.indexOf("MINIMUM_VERSION", (String)null);
         int max = cf.indexOf("CURRENT_VERSION", (String)null);
         if (idr.next()) {
            Object ve;
            if (min > -1) {
               // -5 is java.sql.Types.BIGINT; a missing column or a null aggregate leaves the
               // field at its default 0.
               ve = idr.getValueAt(min, -5);
               if (ve != null) {
                  info.minVersion = ((Long)ve).longValue();
               }
            }

            if (max > -1) {
               ve = idr.getValueAt(max, -5);
               if (ve != null) {
                  info.currentVersion = ((Long)ve).longValue();
               }
            }
         }
      } catch (Exception e) {
         this.executor.log(StringUtils.getStackTrace(e), 2);
         // Unlike the archive check, a failed version load is rethrown after logging.
         throw e;
      } finally {
         if (idr != null) {
            try {
               idr.close();
            } catch (Exception ignored) {
               ;
            }
         }

         if (fetch1 != null) {
            try {
               fetch1.close();
            } catch (Exception ignored) {
               ;
            }
         }

      }

   }

   protected abstract String buildQuery(TableVersionInfo info, ColumnMetadata[] columns);

   private String buildTableName(String catalog, String schema, String tableName) {
      StringBuilder sb = new StringBuilder();
      if (!StringUtils.isNullOrEmpty(catalog)) {
         // Each part is double-quoted with inner quotes doubled and empty parts skipped: schema HR
         // and table O"X give "HR"."O""X".
         sb.append("\"").append(catalog.replace("\"", "\"\"")).append("\".");
      }

      if (!StringUtils.isNullOrEmpty(schema)) {
         sb.append("\"").append(schema.replace("\"", "\"\"")).append("\".");
      }

      sb.append("\"").append(tableName.replace("\"", "\"\"")).append("\"");
      return sb.toString();
   }

   private void evictVersionInfo(String catalog, String schema, String tableName) {
      String fullTableName = this.buildTableName(catalog, schema, tableName);
      if (this.versionCache != null && this.versionCache.size() > 0) {
         for(int i = 0; i < this.versionCache.size(); ++i) {
            if (StringUtils.isEqual(this.versionCache.get(i).tableName, fullTableName)) {
               // Removes matching entries so the next getVersionInfo reloads from the database.
               this.versionCache.remove(i);
            }
         }
      }

   }

   /**
    * Per-table state: enabled from the archive check, the two versions from loadVersions, and
    * minVersion possibly replaced by a statement parameter.
    */
   class TableVersionInfo {
      public String tableName;
      public boolean enabled = false;
      public long minVersion;
      public long currentVersion;
   }
}
