/*
 * Holds IndexColumn items in a MetadataListComparator, giving them out as a typed array and routing
 * the base's untyped label and compare hooks through IndexColumn-typed overridable methods.
 */
package ObroVo;

public class IndexColumnList extends MetadataListComparator {

    public IndexColumnList() {
        super(new IndexColumn[0]);
    }

    /**
     * A new array is built on each call, so changing it does not alter the collection.
     */
    public IndexColumn[] toArray() {
        return this.items.toArray(new IndexColumn[this.items.size()]);
    }

    public int compareColumns(IndexColumn aLeft, IndexColumn aRight) {
        return 0;
    }

    protected String columnLabel(IndexColumn aColumn) {
        return null;
    }

    @Override
    protected String getKey(Object element) {
        return this.columnLabel((IndexColumn)element);
    }

    @Override
    public int compare(Object left, Object right) {
        return this.compareColumns((IndexColumn)left, (IndexColumn)right);
    }

}
