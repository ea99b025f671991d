/*
 * What a bulk write into a table did: how many rows it inserted, updated, deleted and how many
 * it could not write.
 */
package ObroVo;

public class AlterTableResult {
    public int insertedRows;
    public int updatedRows;
    public int deletedRows;
    public int failedRows;

    /**
     * The rows the write changed.
     */
    public int getAffectedRows() {
        return this.insertedRows + this.updatedRows + this.deletedRows;
    }

    /**
     * Adds the counts of another write of the same operation.
     */
    public void add(AlterTableResult other) {
        if (other == null) {
            return;
        }
        this.insertedRows += other.insertedRows;
        this.updatedRows += other.updatedRows;
        this.deletedRows += other.deletedRows;
        this.failedRows += other.failedRows;
    }
}
