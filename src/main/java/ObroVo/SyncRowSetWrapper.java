/*
 * Widens a delegate's column list with sync columns and forwards cursor movement, scrolling, row
 * counts, listeners and close straight to that delegate. getColumns builds the widened list once
 * and fills rowMap, which turns a wrapper column index into a delegate index. getValueAt reads
 * through that map, so getColumns has to run before any value is read. With sync columns, a
 * version column is appended and the operation column is rebuilt; with an end marker, an end
 * column and a version column are appended and the operation column is rebuilt; otherwise only the
 * end column is appended.
 */
package ObroVo;

import java.sql.Types;

/**
 * Wraps a result set and exposes the sync columns "_cdatasync_end",
 * "_cdatasync_version" and "_cdatasync_operation" next to its own columns.
 */
class SyncRowSetWrapper implements ColumnAlterSpec {
    /**
     * Source of every row and of every column value except the end marker.
     */
    private ColumnAlterSpec delegate;
    /**
     * versionIndex, endIndex and operationIndex stay -1 until getColumns sets the ones its layout
     * uses; in the sync-column layout endIndex remains -1, so no valid index is read as null.
     */
    private int versionIndex;

    private int endIndex;

    private boolean withSyncColumns;

    /**
     * Maps a wrapper column index to a delegate column index; the end marker's slot holds -1, and
     * the version slot points at the delegate's position or version column.
     */
    private int[] rowMap;
    private int operationIndex;

    private boolean withEndMarker;
    
    /**
     * Built on the first getColumns call and returned as the same array on every later call.
     */
    private ColumnInfo5[] columnCache;
    
    /**
     * When both flags are true, withSyncColumns decides the layout and withEndMarker is not
     * consulted.
     */
    public SyncRowSetWrapper(ColumnAlterSpec rs, boolean withEndMarker, boolean withSyncColumns) {
        this.delegate = rs;
        this.endIndex = -1;
        this.operationIndex = -1;
        this.versionIndex = -1;
        this.withEndMarker = withEndMarker;
        this.withSyncColumns = withSyncColumns;
    }
    
    @Override
    public boolean next() throws Exception {
        return delegate.next();
    }

    @Override
    public boolean isScrollable() throws Exception {
        return delegate.isScrollable();
    }

    @Override
    public boolean move(int index) throws Exception {
        return delegate.move(index);
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    @Override
    public ColumnMetadata[] getColumns() throws Exception {
        if (columnCache == null) {
            ColumnMetadata[] cols = delegate.getColumns();
            // Catalog, schema, table and alias for the added columns come from the first delegate
            // column, so the delegate must report at least one column.
            String catalog = cols[0].getCatalogName();
            String schema = cols[0].getSchemaName();
            String table = cols[0].getTableName();
            String outputs = cols[0].getAlias();
            
            int newcolsize = 0;
            // With n delegate columns, the list grows to n+1 with sync columns, to n+2 with an end
            // marker, and to n+1 otherwise.
            if (withSyncColumns) {
                newcolsize = cols.length + 1;
                // One extra slot for the version column
                rowMap = new int[cols.length + 1];
            } else if (withEndMarker) {
                newcolsize = cols.length + 2;
                // Two extra slots for the end marker and the version column
                rowMap = new int[cols.length + 2];
            } else {
                newcolsize = cols.length + 1;
                // One extra slot for the end marker
                rowMap = new int[cols.length + 1];
            }

            ColumnInfo5[] newcols = new ColumnInfo5[newcolsize];
            if (withSyncColumns) {
                // Last index is for version column
                versionIndex = newcols.length -1;
                // First copy/map all columns
                for (int j = 0; j < cols.length; j++) {
                    // Each delegate column is copied with its own metadata but the same fixed flag
                    // values, and it keeps its position.
                    newcols[j] = new ColumnInfo5 (j,
                            cols[j].getCatalogName(),
                            cols[j].getSchemaName(),
                            cols[j].getTableName(),
                            cols[j].getTableName(),
                            cols[j].getColumnName(),
                            cols[j].getColumnName(),
                            cols[j].getPrecision(),
                            cols[j].getScale(),
                            cols[j].getDisplayWidth(),
                            cols[j].getMaxLength(),
                            cols[j].getColumnType(),
                            false,false,false,true,false,false,false,
                            cols[j].getFormat(),
                            cols[j].getHint(),
                            NameValueLists.namesOf(cols[j]));
                    rowMap[j] = j;
                    // If several columns match, the last match sets both the operation index and
                    // the version source.
                    if (StringUtils.equalsIgnoreCase(newcols[j].getColumnName(), "_cdatasync_operation")) {
                        operationIndex = j;
                        rowMap[operationIndex] = operationIndex;
                    } else if (StringUtils.equalsIgnoreCase(newcols[j].getColumnName(), "position") || StringUtils.equalsIgnoreCase(newcols[j].getColumnName(), "version")) {
                        // When no column is named position or version, this slot keeps the array's
                        // default 0, so the version column reads delegate column 0.
                        rowMap[versionIndex] = j;
                    }
                }

                // Built with rowMap[versionIndex], the delegate column it reads, where the copied
                // columns pass j.
                newcols[versionIndex] = new ColumnInfo5 (
                        rowMap[versionIndex],
                        catalog,
                        schema,
                        table,
                        outputs,
                        "_cdatasync_version",
                        "_cdatasync_version",
                        Types.VARCHAR, 0, 100, 0,
                        0,
                        false,false,false,true,false,false,false, null,null,null);

                // The delegate's operation column is overwritten in place by a VARCHAR column of
                // the same name, and it keeps its delegate index.
                newcols[operationIndex] = new ColumnInfo5 (
                        rowMap[operationIndex],
                        catalog,
                        schema,
                        table,
                        outputs,
                        "_cdatasync_operation",
                        "_cdatasync_operation",
                        Types.VARCHAR, 0, 100, 0, 0,
                        false,false,false,true,false,false,false, null,null,null);
                
                this.columnCache = newcols;
            } else if (withEndMarker) {
                // Example with delegate columns a, version and _cdatasync_operation: endIndex is
                // 3, versionIndex is 4, and rowMap becomes [0, 1, 2, -1, 1].
                endIndex = cols.length;
                // Last index is for version column
                versionIndex = cols.length + 1;
                // First copy/map all columns
                for (int j = 0; j < cols.length; j++) {
                    newcols[j] = new ColumnInfo5 (j,
                            cols[j].getCatalogName(),
                            cols[j].getSchemaName(),
                            cols[j].getTableName(),
                            cols[j].getTableName(),
                            cols[j].getColumnName(),
                            cols[j].getColumnName(),
                            cols[j].getPrecision(),
                            cols[j].getScale(),
                            cols[j].getDisplayWidth(),
                            cols[j].getMaxLength(),
                            cols[j].getColumnType(),
                            false,false,false,true,false,false,false,
                            cols[j].getFormat(),
                            cols[j].getHint(),
                            NameValueLists.namesOf(cols[j]));
                    rowMap[j] = j;
                    if (StringUtils.equalsIgnoreCase(newcols[j].getColumnName(), "_cdatasync_operation")) {
                        operationIndex = j;
                        rowMap[operationIndex] = operationIndex;
                    } else if (StringUtils.equalsIgnoreCase(newcols[j].getColumnName(), "position") || StringUtils.equalsIgnoreCase(newcols[j].getColumnName(), "version")) {
                        rowMap[versionIndex] = j;
                    }
                }

                // -1 marks the end column as having no delegate source; getValueAt returns null
                // for it before rowMap is consulted.
                rowMap[endIndex] = -1;
                newcols[endIndex] = new ColumnInfo5 (endIndex, catalog, schema, table, outputs, 
                        "_cdatasync_end", "_cdatasync_end", Types.TIMESTAMP, 0, 2, 0, 0,
                        false,false,false,true,false,false,false, null,null,null);

                newcols[versionIndex] = new ColumnInfo5 (
                        rowMap[versionIndex],
                        catalog,
                        schema,
                        table,
                        outputs,
                        "_cdatasync_version",
                        "_cdatasync_version",
                        Types.VARCHAR, 0, 100, 0,
                        0,
                        false,false,false,true,false,false,false, null,null,null);

                newcols[operationIndex] = new ColumnInfo5 (
                        rowMap[operationIndex],
                        catalog,
                        schema,
                        table,
                        outputs,
                        "_cdatasync_operation",
                        "_cdatasync_operation",
                        Types.VARCHAR, 0, 100, 0, 0,
                        false,false,false,true,false,false,false, null,null,null);
                
                this.columnCache = newcols;
            } else {
                // First copy/map all columns
                for (int j = 0; j < cols.length; j++) {
                    newcols[j] = new ColumnInfo5 (j,
                            cols[j].getCatalogName(),
                            cols[j].getSchemaName(),
                            cols[j].getTableName(),
                            cols[j].getTableName(),
                            cols[j].getColumnName(),
                            cols[j].getColumnName(),
                            cols[j].getPrecision(),
                            cols[j].getScale(),
                            cols[j].getDisplayWidth(),
                            cols[j].getMaxLength(),
                            cols[j].getColumnType(),
                            false,false,false,true,false,false,false,
                            cols[j].getFormat(),
                            cols[j].getHint(),
                            NameValueLists.namesOf(cols[j]));
                    rowMap[j] = j;
                }
                // The end column sits right after the copied columns, at index n.
                endIndex = cols.length;
                rowMap[endIndex] = -1;
                newcols[endIndex] = new ColumnInfo5(endIndex, catalog, schema, table, outputs, 
                        "_cdatasync_end", "_cdatasync_end", Types.TIMESTAMP, 0, 2, 0, 0,
                        false,false,false,true,false,false,false, null,null,null);
                this.columnCache = newcols;
            }
        }
        return columnCache;
    }

    @Override
    public Object getValue(int index) throws Exception {
        // Forwards to getValueAt with the fixed type code -99.
        return getValueAt(index, -99);
    }

    @Override
    public Object getValueAt(int index, int type) throws Exception {
        Object ret = null;
        // The end marker always reads as null and never touches the delegate.
        if (index == endIndex) { 
            ret = null;
        } else {
            // Every other index goes through rowMap, so the version column returns the value of
            // the delegate column it was mapped to.
            ret = delegate.getValueAt(rowMap[index], type);
        }
        
        return ret;
    }

    @Override
    public int getColumnCount() {
        // Before getColumns has run there is no cache, so the count is 0 even when the delegate
        // has columns.
        if (columnCache != null) {
            return columnCache.length;
        } else {
            return 0;
        }
    }

    @Override
    public int getRowCount() throws Exception {
        return delegate.getRowCount();
    }

    @Override
    public void setListener(Consumer o) {
        delegate.setListener(o);

    }

}
