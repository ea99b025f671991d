/*
 * Records a single pending operation whose kind is chosen by the last setter called: 1 for indexed
 * columns, 2 for a range, 3 for an indexed key, 4 for a single column and 5 for a named target.
 * Each setter writes only its own fields, so values left by an earlier setter stay in place. A
 * kind of 0 means no setter has run yet.
 */
package ObroVo;

class PendingOperation2 {
    private OperationContext owner;
    /**
     * Set to the owner, so code that locks on monitor locks on the owning context.
     */
    private Object monitor;
    private int kind;
    private String tableName;
    private String columnName;
    private String alias;
    private int[] columnIndexes;
    private int start;
    private int end;
    private int index;
    private String key;

    PendingOperation2(OperationContext owner) {
        this.owner = owner;
        this.monitor = owner;
    }

    void setColumnsWithIndexes(String tableName, String columnName, String alias, int[] indexes) {
        this.kind = 1;
        this.tableName = tableName;
        this.columnName = columnName;
        this.alias = alias;
        this.columnIndexes = indexes;
    }

    void setRange(String tableName, String columnName, String alias, int start, int end) {
        this.kind = 2;
        this.tableName = tableName;
        this.columnName = columnName;
        this.alias = alias;
        this.start = start;
        this.end = end;
    }

    void setIndexedValue(int index, String key) {
        this.kind = 3;
        this.index = index;
        this.key = key;
    }

    void setSingleValue(String columnName) {
        this.kind = 4;
        this.columnName = columnName;
    }

    void setNamedTarget(String tableName, String columnName, String alias) {
        this.kind = 5;
        this.tableName = tableName;
        this.columnName = columnName;
        this.alias = alias;
    }

    boolean isUnset() {
        return this.kind == 0;
    }
}
