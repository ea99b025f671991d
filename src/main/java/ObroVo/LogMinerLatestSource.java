/*
 * Builds an Oracle LogMiner query that returns, for each primary key of one table, only its latest
 * change since a given SCN, along with a flag for deletes. The inner query on the left side
 * (subQuery1) mines every DELETE/INSERT/UPDATE row, taking column values from UNDO_VALUE for
 * deletes and REDO_VALUE otherwise. The inner query on the right side (subQuery2) ranks each key's
 * changes by SCN and SEQUENCE#, newest first, and keeps rank 1. The two are joined on SCN and
 * SEQUENCE#, so only the newest row per key survives.
 */
package ObroVo;

import java.sql.Types;
import java.util.ArrayList;

/**
 * Log miner source class: reads the latest change of each key of a table from V$LOGMNR_CONTENTS,
 * with a flag for the deleted rows.
 */
/*package*/ class LogMinerLatestSource extends LogMinerSource {

	/**
	 * Taken from the inherited SCN_COLUMN constant, and used for the select, the ordering and the
	 * join conditions.
	 */
	private static final String scnColumnName = SCN_COLUMN;

	/**
	 * Instantiates a new log miner source.
	 * 
	 * @param session
	 *            the session
	 */
	public LogMinerLatestSource(OracleDriverAdapter session) {
		super(session);
	}

	/**
	 * Example: key 7 inserted at SCN 100, updated at 120 and deleted at 130 produces one row, the
	 * SCN 130 one, with _cdatasync_deleted = 1 and values mined from UNDO_VALUE, which is the row
	 * before deletion.
	 */
	@Override
	public String buildSql(String schema, String table,
			ArrayList<String> columns,
			ColumnInfo3[] pkeyColumns,
			ColumnMetadata[] allColumns) throws Exception {
		// {0} and {1} are filled with schema and table. The single ? is the lower SCN bound, and
		// because this template is appended twice, the finished query has two ? parameters that
		// the caller must bind.
		String query_template = " FROM V$LOGMNR_CONTENTS"
				+ " WHERE SEG_OWNER = '{0}' AND SEG_NAME = '{1}'"
				+ " AND OPERATION IN ('DELETE','INSERT','UPDATE')"
				+ " AND " + scnColumnName + " > ?";

		StringBuilder sb = new StringBuilder();
		// The outer select list names _cdatasync_deleted and the requested columns, so these
		// aliases must match what the inner query produces.
		sb.append("SELECT ").append(scnColumnName).append(", ");
		sb.append("_cdatasync_deleted").append(", ");

		for (int i = 0; i < columns.size(); i++) {
			sb.append(columns.get(i));
			if (i != (columns.size() - 1))
				sb.append(", ");
		}
		sb.append(" FROM (");

		sb.append("SELECT ").append(scnColumnName);

		// A DELETE sets the flag to 1; INSERT and UPDATE set it to 0.
		sb.append(", CASE WHEN OPERATION = 'DELETE' THEN 1 ELSE 0 END AS ")
				.append("_cdatasync_deleted").append(", ");
		// SEQUENCE# is carried through here because the join with subQuery2 matches on it.
		sb.append("SEQUENCE#, ");

		for (int i = 0; i < columns.size(); i++) {
			String  columnName = columns.get(i);
			// When no metadata is found, meta is null and the column falls to the plain MINE_VALUE
			// branch without any conversion.
			ColumnMetadata meta = findColumn(allColumns, columnName);

			boolean isTimestampWithZone = meta != null && isTimestampWithZone(meta.getProperty("SystemDataType"));

			// Columns whose metadata getPrecision value equals Types.TIMESTAMP or Types.DATE are
			// converted from mined text with TO_TIMESTAMP; time-zone columns use TO_TIMESTAMP_TZ
			// with FF9 and TZR, and the others use FF6.
			if(meta != null && (meta.getPrecision() == Types.TIMESTAMP || meta.getPrecision() == Types.DATE)) {
				// timestamp type
				// UNDO
                if (isTimestampWithZone){
                    // Only the time-zone branch upper-cases schema and table in the mined column
                    // path; the other branches use them as given.
                    sb.append("CASE WHEN OPERATION = 'DELETE' THEN ")
                            .append("TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ")
                            .append("'").append(schema.toUpperCase())
                            .append(".").append(table.toUpperCase()).append(".")
                            .append(columnName).append("') ").append(", 'DD-MON-RR HH.MI.SS.FF9 AM TZR')");
                }else{
                    sb.append("CASE WHEN OPERATION = 'DELETE' THEN ")
                            .append("TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ")
                            .append("'").append(schema).append(".").append(table)
                            .append(".").append(columnName).append("') ")
                            .append(", 'DD-MON-RR HH.MI.SS.FF6 AM')");
                }
				// REDO
                if (isTimestampWithZone){
                    sb.append("ELSE ")
                            .append("TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ")
                            .append("'").append(schema.toUpperCase()).append(".")
                            .append(table.toUpperCase()).append(".")
                            .append(columnName).append("') ")
                            .append(", 'DD-MON-RR HH.MI.SS.FF9 AM TZR')");
                }else{
                    sb.append("ELSE ").append("TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ")
                            .append("'").append(schema).append(".").append(table).append(".")
                            .append(columnName).append("') ")
                            .append(", 'DD-MON-RR HH.MI.SS.FF6 AM')");
                }
				sb.append("END AS ").append(columns.get(i));

			} else {
				// UNDO
				sb.append("CASE WHEN OPERATION = 'DELETE' THEN ")
						.append("DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ")
						.append("'").append(schema).append(".").append(table)
						.append(".").append(columnName).append("') ");
				// REDO
				sb.append("ELSE ")
						.append("DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ")
						.append("'").append(schema).append(".").append(table)
						.append(".").append(columnName).append("') ");
				sb.append("END AS ").append(columns.get(i));
			}
			if (i != (columns.size() - 1))
				sb.append(", ");
		}
		// The first use of the template, which restricts subQuery1 to this table's DML rows above
		// the SCN bound.
		sb.append(StringUtils.format(query_template, new String[] { schema, table }));

		// RIGHT JOIN keeps every latest-change row from subQuery2 even when it finds no match in
		// subQuery1.
		sb.append(") subQuery1 RIGHT JOIN (");
		sb.append("SELECT ").append(scnColumnName).append(" AS LAST_SCN, SEQUENCE# AS LAST_SEQUENCE FROM (");

		sb.append("SELECT ").append(scnColumnName).append(", SEQUENCE#, ");

		// keep only the latest change of each key
		sb.append("ROW_NUMBER() OVER(PARTITION BY ");
		// Partitions by the primary key columns, so pkeyColumns needs at least one entry for the
		// PARTITION BY list to have content.
		for (int i = 0; i < pkeyColumns.length; i++) {
			sb.append(pkeyColumns[i].getColumnName());
			if (i != (pkeyColumns.length - 1))
				sb.append(",");
		}
		// SEQUENCE# desc decides between changes at the same SCN, so exactly one row per key gets
		// _INDEX 1.
		sb.append(" ORDER BY ").append(scnColumnName).append(" desc, SEQUENCE# desc) AS _INDEX FROM (");

		sb.append("SELECT ").append(scnColumnName).append(", SEQUENCE#, ");

		for (int i = 0; i < pkeyColumns.length; i++) {
			// The key values are derived in the same way as the selected columns, so that for
			// deleted rows the partitioning uses the key from UNDO_VALUE.
			ColumnMetadata meta = findColumn(allColumns, pkeyColumns[i].getColumnName());

			boolean isTimestampWithZone = meta != null && isTimestampWithZone(meta.getProperty("SystemDataType"));

			if(meta != null && (meta.getPrecision() == Types.TIMESTAMP || meta.getPrecision() == Types.DATE)) {
				// UNDO
                if (isTimestampWithZone) {
                    sb.append("CASE WHEN OPERATION = 'DELETE' THEN ")
                            .append("TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ")
                            .append("'").append(schema).append(".").append(table)
                            .append(".").append(pkeyColumns[i].getColumnName()).append("') ")
                            .append(", 'DD-MON-RR HH.MI.SS.FF9 AM TZR')");
                } else {
                    sb.append("CASE WHEN OPERATION = 'DELETE' THEN ")
                            .append("TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ")
                            .append("'").append(schema).append(".").append(table)
                            .append(".").append(pkeyColumns[i].getColumnName()).append("') ")
                            .append(", 'DD-MON-RR HH.MI.SS.FF6 AM')");
                }
				// REDO
                if (isTimestampWithZone) {
                    sb.append("ELSE ")
                            .append("TO_TIMESTAMP_TZ(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ")
                            .append("'").append(schema).append(".").append(table)
                            .append(".").append(pkeyColumns[i].getColumnName()).append("') ")
                            .append(", 'DD-MON-RR HH.MI.SS.FF9 AM TZR')");
                } else {
                    sb.append("ELSE ")
                            .append("TO_TIMESTAMP(DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ")
                            .append("'").append(schema).append(".").append(table)
                            .append(".").append(pkeyColumns[i].getColumnName()).append("') ")
                            .append(", 'DD-MON-RR HH.MI.SS.FF6 AM')");
                }
				sb.append("END AS ").append(pkeyColumns[i].getColumnName());
			} else {
				// UNDO
				sb.append("CASE WHEN OPERATION = 'DELETE' THEN ")
						.append("DBMS_LOGMNR.MINE_VALUE(UNDO_VALUE, ")
						.append("'").append(schema).append(".").append(table)
						.append(".").append(pkeyColumns[i].getColumnName()).append("') ");
				// REDO
				sb.append("ELSE ")
						.append("DBMS_LOGMNR.MINE_VALUE(REDO_VALUE, ")
						.append("'").append(schema).append(".").append(table)
						.append(".").append(pkeyColumns[i].getColumnName()).append("') ");
				sb.append("END AS ").append(pkeyColumns[i].getColumnName());
			}
			if (i != (pkeyColumns.length - 1))
				sb.append(", ");
		}
		// The second use of the template, which supplies the second ? parameter.
		sb.append(StringUtils.format(query_template, new String[] { schema, table }));

		// Keeping only _INDEX = 1 drops every change to a key except the newest one.
		sb.append(")) WHERE _INDEX = 1");
		// Matching on both SCN and SEQUENCE# links each surviving key to its own mined row.
		sb.append(") subQuery2 ON subQuery1.").append(scnColumnName).append("  = subQuery2.LAST_SCN");
		sb.append(" AND subQuery1.SEQUENCE# = subQuery2.LAST_SEQUENCE");

		return sb.toString();
	}
}
