/*
 * Enumerates the kinds of column, table-rename, key and constraint change.
 */
package ObroVo;

public enum TableChangeType
{
    ADD_COLUMN, 
    ALTER_COLUMN, 
    DROP_COLUMN, 
    RENAME_COLUMN, 
    RENAME_TABLE, 
    ADD_FOREIGN_KEY, 
    DROP_CONSTRAINT, 
    ADD_CONSTRAINT;
}
