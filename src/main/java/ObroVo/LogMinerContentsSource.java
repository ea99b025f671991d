/*
 * Builds the SQL that reads one table's row changes from Oracle LogMiner's V$LOGMNR_CONTENTS and
 * keeps only the newest change for each key. It also wraps the parent's result set so the sync
 * columns and the two flags reach the reader. The query joins two subqueries. subQuery1 decodes
 * every requested column from the undo or redo record of each change. subQuery2 ranks the changes
 * of each key by SCN and sequence and keeps rank 1. The built text holds two '?' markers, one in
 * each copy of the FROM clause; both are compared with SCN_COLUMN.
 */
package ObroVo;

import java.sql.Types;
import java.util.ArrayList;

class LogMinerContentsSource extends LogMinerSource {

    /**
     * When either flag is set, the query also yields the _cdatasync_operation column, both in the
     * outer select list and in subQuery1.
     */
    private boolean includeOperation;
    private boolean auditChanges;

    public LogMinerContentsSource(OracleDriverAdapter adapter, boolean includeOperation, boolean auditChanges) {
        super(adapter);
        this.includeOperation = includeOperation;
        this.auditChanges = auditChanges;
    }

    @Override
    public ColumnAlterSpec createSession(ConnectionSession session, EmptyList parameters) throws Exception {
        // The parent's result must be an OverrideColumnResultSet or the cast throws
        // ClassCastException; it is then wrapped together with both flags.
        OverrideColumnResultSet resultSet = (OverrideColumnResultSet) super.createSession(session, parameters);
        return new SyncColumnsResultSet(resultSet, this.includeOperation, this.auditChanges);
    }

    @Override
    public String buildSql(String schema, String table, ArrayList<String> columns, ColumnInfo3[] keyColumns, ColumnMetadata[] metadata) throws Exception {
        String fromClause;

        // StringUtils.format fills {0} and {1} with schema and table. Only DELETE, INSERT and
        // UPDATE rows newer than the bound SCN are read.
        fromClause = " FROM V$LOGMNR_CONTENTS WHERE SEG_OWNER = \'{0}\' AND SEG_NAME = \'{1}\' AND OPERATION IN (\'DELETE\',\'INSERT\',\'UPDATE\') AND " + SCN_COLUMN + " > ?";

        StringBuilder builder = new StringBuilder();
        // The outer select list is the SCN, then the requested columns in order, then the sync
        // columns.
        builder.append("SELECT ").append(SCN_COLUMN).append(", ");

        int i;
        for(i = 0; i < columns.size(); ++i) {
            builder.append(columns.get(i));
            if(i != columns.size() - 1) {
                builder.append(", ");
            }
        }

        // These names must match the aliases produced inside subQuery1 below, or the outer select
        // cannot resolve them.
        builder.append(" ,").append("_cdatasync_active").append(", ").append("_cdatasync_start");
        if(this.includeOperation || this.auditChanges) {
            builder.append(" ,").append("_cdatasync_operation");
        }

        builder.append(" FROM (");
        builder.append("SELECT ").append(SCN_COLUMN);
        // _cdatasync_active is 0 for a DELETE and 1 for an INSERT or UPDATE.
        builder.append(", CASE WHEN OPERATION = \'DELETE\' THEN 0 ELSE 1 END AS ").append("_cdatasync_active").append(", ");
        if(this.includeOperation || this.auditChanges) {
            builder.append("CASE OPERATION WHEN \'DELETE\' THEN \'D\' WHEN \'INSERT\' THEN \'I\' WHEN \'UPDATE\' THEN \'U\' END AS ").append("_cdatasync_operation").append(", ");
        }

        // SEQUENCE# is carried through so the final join can pick the exact row when two changes
        // share an SCN.
        builder.append("SEQUENCE#, ");
        // The commit time is formatted to whole seconds, parsed back as a plain timestamp, and
        // then tagged as GMT to give _cdatasync_start.
        builder.append("FROM_TZ(TO_TIMESTAMP(TO_CHAR(COMMIT_TIMESTAMP, \'yyyy-mm-dd\"T\"HH24:MI:SS\'), \'yyyy-mm-dd\"T\"HH24:MI:SS\'), \'GMT\') AS _cdatasync_start, ");

        for(i = 0; i < columns.size(); ++i) {
            String column = columns.get(i);
            // A column with no metadata falls to the else branch, so its mined value is returned
            // as text without conversion.
            ColumnMetadata columnInfo = findColumn(metadata, column);
            boolean hasTimeZone = columnInfo != null && isTimestampWithZone(columnInfo.getProperty("SystemDataType"));
            // When getPrecision() equals the java.sql.Types code for TIMESTAMP or DATE, the mined
            // text is parsed back into a timestamp using an explicit format.
            if(columnInfo != null && (columnInfo.getPrecision() == Types.TIMESTAMP || columnInfo.getPrecision() == Types.DATE)) {
                // A zone-aware type is parsed with TO_TIMESTAMP_TZ, nine fractional digits and a
                // region. Otherwise TO_TIMESTAMP is used, with six digits and no zone.
                if(hasTimeZone) {
                    // A DELETE carries only the old image, so its value comes from UNDO_VALUE. An
                    // INSERT or UPDATE reads the new value from REDO_VALUE.
                    builder.append("CASE WHEN OPERATION = \'DELETE\' THEN TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                    // MINE_VALUE names the column as SCHEMA.TABLE.COLUMN, with schema and table
                    // upper-cased and the column name used as given. Example: schema hr, table emp
                    // and column ID give HR.EMP.ID.
                    builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(column).append("\') ").append(", \'DD-MON-RR HH.MI.SS.FF9 AM TZR\')");
                } else {
                    builder.append("CASE WHEN OPERATION = \'DELETE\' THEN TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                    builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(column).append("\') ").append(", \'DD-MON-RR HH.MI.SS.FF6 AM\')");
                }

                if(hasTimeZone) {
                    builder.append("ELSE TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                    builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(column).append("\') ").append(", \'DD-MON-RR HH.MI.SS.FF9 AM TZR\')");
                } else {
                    builder.append("ELSE TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                    builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(column).append("\') ").append(", \'DD-MON-RR HH.MI.SS.FF6 AM\')");
                }

                // Each value is aliased with the requested name so the outer select list can refer
                // to it.
                builder.append("END AS ").append(columns.get(i));
            } else {
                builder.append("CASE WHEN OPERATION = \'DELETE\' THEN DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(column).append("\') ");
                builder.append("ELSE DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(column).append("\') ");
                builder.append("END AS ").append(columns.get(i));
            }

            if(i != columns.size() - 1) {
                builder.append(", ");
            }
        }

        // The first copy of the FROM clause closes subQuery1 and carries the first '?' marker.
        builder.append(StringUtils.format(fromClause, new String[]{schema, table}));
        builder.append(") subQuery1 ");
        // The right join keeps every row of subQuery2, one per key; subQuery1 supplies the column
        // values for that key's newest SCN and sequence.
        builder.append("RIGHT JOIN (");
        builder.append("SELECT ").append(SCN_COLUMN).append(" AS ").append("LAST_SCN").append(", ").append("SEQUENCE#").append(" AS ").append("LAST_SEQUENCE").append(" FROM (");
        builder.append("SELECT ").append(SCN_COLUMN).append(", ").append("SEQUENCE#").append(", ");
        // ROW_NUMBER partitions by the key columns and orders by SCN and then sequence, both
        // descending, so rank 1 is each key's newest change. Example: key 7 changed at SCN 100
        // with sequence 1 and at SCN 105 with sequence 3, so the SCN 105 row gets _INDEX 1.
        builder.append("ROW_NUMBER() OVER(PARTITION BY ");

        int keyIndex;
        for(keyIndex = 0; keyIndex < keyColumns.length; ++keyIndex) {
            builder.append(keyColumns[keyIndex].getColumnName());
            if(keyIndex != keyColumns.length - 1) {
                builder.append(",");
            }
        }

        builder.append(" ORDER BY ").append(SCN_COLUMN).append(" desc, ").append("SEQUENCE#").append(" desc) AS _INDEX FROM (");
        builder.append("SELECT ").append(SCN_COLUMN).append(", ").append("SEQUENCE#").append(", ");

        for(keyIndex = 0; keyIndex < keyColumns.length; ++keyIndex) {
            // Key columns are upper-cased for both the metadata lookup and the MINE_VALUE path,
            // unlike the value columns above. The alias keeps the name as returned by
            // getColumnName().
            String keyColumn = keyColumns[keyIndex].getColumnName().toUpperCase();
            ColumnMetadata keyInfo = findColumn(metadata, keyColumn);
            // Keys are decoded the same way as values, so a deleted row's key comes from its undo
            // image and is still ranked with the key's other changes.
            boolean keyHasTimeZone = keyInfo != null && isTimestampWithZone(keyInfo.getProperty("SystemDataType"));
            if(keyInfo != null && (keyInfo.getPrecision() == Types.TIMESTAMP || keyInfo.getPrecision() == Types.DATE)) {
                if(keyHasTimeZone) {
                    builder.append("CASE WHEN OPERATION = \'DELETE\' THEN TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                    builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(keyColumn).append("\') ").append(", \'DD-MON-RR HH.MI.SS.FF9 AM TZR\')");
                } else {
                    builder.append("CASE WHEN OPERATION = \'DELETE\' THEN TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                    builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(keyColumn).append("\') ").append(", \'DD-MON-RR HH.MI.SS.FF6 AM\')");
                }

                if(keyHasTimeZone) {
                    builder.append("ELSE TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                    builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(keyColumn).append("\') ").append(", \'DD-MON-RR HH.MI.SS.FF9 AM TZR\')");
                } else {
                    builder.append("ELSE TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                    builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(keyColumn).append("\') ").append(", \'DD-MON-RR HH.MI.SS.FF6 AM\')");
                }

                builder.append("END AS ").append(keyColumns[keyIndex].getColumnName());
            } else {
                builder.append("CASE WHEN OPERATION = \'DELETE\' THEN DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ");
                builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(keyColumn).append("\') ");
                builder.append("ELSE DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ");
                builder.append("\'").append(schema.toUpperCase()).append(".").append(table.toUpperCase()).append(".").append(keyColumn).append("\') ");
                builder.append("END AS ").append(keyColumns[keyIndex].getColumnName());
            }

            if(keyIndex != keyColumns.length - 1) {
                builder.append(", ");
            }
        }

        // The second copy of the FROM clause carries the second '?' marker.
        builder.append(StringUtils.format(fromClause, new String[]{schema, table}));
        // Only the rank-1 row of each key survives into subQuery2.
        builder.append(")) WHERE _INDEX = 1");
        // Both SCN and sequence must match, so each key joins to exactly its newest change in
        // subQuery1.
        builder.append(") subQuery2 ON subQuery1.").append(SCN_COLUMN).append("  = subQuery2.LAST_SCN");
        builder.append(" AND subQuery1.SEQUENCE# = subQuery2.LAST_SEQUENCE");
        return builder.toString();
    }
}
