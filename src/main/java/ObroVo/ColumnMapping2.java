/*
 * Holds one table's key, insert and update column lists, along with its operation and
 * qualified-name parts.
 */
package ObroVo;

class ColumnMapping2 {
	String[] primaryKeys = null;
	String[] insertColumns = null;
	String[] updateColumns = null;
	String operation = "";
	String schemaName = "";
	String tableName = "";
	String catalogName = "";
};
