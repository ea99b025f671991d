/*
 * Brings a table of the target database in line with the rows of a result: creates or alters the
 * table to fit the result's columns and then writes the rows, as the bulk options say.
 */
package ObroVo;

public interface DialectBase {
    AlterTableResult alterTable(ColumnAlterSpec source, TableName table, BulkOptions options) throws Exception;
}
