package ObroVo;

import java.util.Vector;

/**
 * Collects the events of a result: notifyFlags sets the flags of a row and notifyRecord adds a
 * record (a cell) to a row, to the cells in order and its resource to the keys, and counts it in
 * the footer. Subclasses make the rows, cells and footer and hold the vectors they go into.
 */
public abstract class ResultProcessor<R extends RowData, C extends CellData, F extends FooterData> {
    protected final Object context;
    protected final Object metadata;
    protected final int options;
    private F footer;

    protected ResultProcessor(Object context, Object metadata, int options) {
        this.context = context;
        this.metadata = metadata;
        this.options = options;
    }

    protected abstract R createRow();

    protected abstract C createCell();

    protected abstract F createFooter();

    protected abstract Vector getRows();

    protected abstract Vector getColumns();

    protected abstract Vector getKeys();

    /**
     * The row at the index; rows up to it are made as needed.
     */
    @SuppressWarnings("unchecked")
    protected R rowAt(int index) {
        Vector rows = getRows();
        while (rows.size() <= index) {
            rows.add(createRow());
        }
        return (R) rows.get(Math.max(index, 0));
    }

    public F getFooter() {
        if (footer == null) {
            footer = createFooter();
        }
        return footer;
    }

    public void notifyFlags(int rowIndex, int start, boolean[] flags) {
        rowAt(rowIndex).setFlags(start, flags);
    }

    @SuppressWarnings("unchecked")
    public void notifyRecord(int rowIndex, String reason, String error, long progress, String resource, String address, String entity) {
        C cell = createCell();
        cell.reason = reason;
        cell.error = error;
        cell.progress = progress;
        cell.resource = resource;
        cell.address = address;
        cell.entity = entity;
        rowAt(rowIndex).addCell(cell);
        getColumns().add(cell);
        if (resource != null) {
            getKeys().add(resource);
        }
        F f = getFooter();
        f.records++;
        if (cell.hasError()) {
            f.errors++;
        }
    }
}
