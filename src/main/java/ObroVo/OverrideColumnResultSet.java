/*
 * Wraps a result set and replaces its column descriptions: each source column is rebuilt with the
 * owner names of the first metadata column, then swapped for a metadata column of the same name
 * when one exists. Row movement, closing and value reads go to the source, with getValue passing
 * each column's type code so reads follow the overriding description. Scrolling, moving, column
 * and row counts and listeners are not forwarded.
 */
package ObroVo;

import java.sql.Types;

class OverrideColumnResultSet implements ColumnAlterSpec {

    /**
     * Used as display width and maximum length for a DECIMAL column whose maximum length is not
     * positive; defaultScale fills the column-type slot in that case.
     */
    private static int defaultPrecision = 38;
    private static int defaultScale = 0;
    private ColumnAlterSpec source;
    private ColumnInfo5[] columns;
    private DateFormatOptions dateOptions;

    public OverrideColumnResultSet(ColumnAlterSpec rs, ColumnMetadata[] metaColumns) throws Exception {
        this.source = rs;
        this.dateOptions = DateFormatOptions.factory.create();
        ColumnMetadata[] lstColumns = this.source.getColumns();
        this.columns = new ColumnInfo5[lstColumns.length];

        for (int i = 0; i < lstColumns.length; ++i) {
            // metaColumns must hold at least one entry, because its first element supplies
            // catalog, schema, table and alias for every source column.
            this.columns[i] = this.toColumnWithOwner(lstColumns[i], metaColumns[0].getCatalogName(), metaColumns[0].getSchemaName(), metaColumns[0].getTableName(), metaColumns[0].getAlias());

            // A metadata column with the same name replaces the generated one.
            for (int j = 0; j < metaColumns.length; ++j) {
                if (StringUtils.equalsIgnoreCase(this.columns[i].getColumnName(), metaColumns[j].getColumnName())) {
                    this.columns[i] = this.toColumn(metaColumns[j]);
                    break;
                }
            }
        }

    }

    @Override
    public boolean isScrollable() throws Exception {
        return false;
    }

    @Override
    public boolean next() throws Exception {
        return this.source.next();
    }

    @Override
    public boolean move(int columnIndex) throws Exception {
        return false;
    }

    @Override
    public void close() throws Exception {
        if (this.source != null) {
            this.source.close();
        }

    }

    @Override
    public ColumnMetadata[] getColumns() throws Exception {
        return this.columns;
    }

    @Override
    public Object getValue(int columnIndex) throws Exception {
        return this.source.getValueAt(columnIndex, this.columns[columnIndex].getPrecision());
    }

    @Override
    public Object getValueAt(int column, int sqlType) throws Exception {
        return this.source.getValueAt(column, sqlType);
    }

    @Override
    public int getColumnCount() {
        return 0;
    }

    @Override
    public int getRowCount() throws Exception {
        return 0;
    }

    @Override
    public void setListener(Consumer listener) {

    }

    /**
     * Keeps the metadata column's own owner names, with its table name passed again in the alias
     * position.
     */
    protected ColumnInfo5 toColumn(ColumnMetadata c) {
        // bPrecision is false only for DECIMAL with a maximum length of zero or less; such a
        // column gets 38, 38 and 0 instead of its display width, maximum length and column type.
        boolean bPrecision = c.getPrecision() != Types.DECIMAL || c.getMaxLength() > 0;
        return new ColumnInfo5(c.getOrdinal(), c.getCatalogName(), c.getSchemaName(), c.getTableName(), c.getTableName(), c.getColumnName(), c.getColumnName(), c.getPrecision(), c.getScale(), bPrecision ? c.getDisplayWidth() : OverrideColumnResultSet.defaultPrecision, bPrecision ? c.getMaxLength() : OverrideColumnResultSet.defaultPrecision, bPrecision ? c.getColumnType() : OverrideColumnResultSet.defaultScale, false, false, false, true, false, false, false, c.getFormat(), c.getHint(), NameValueLists.namesOf(c));
    }

    protected ColumnInfo5 toColumnWithOwner(ColumnMetadata c, String strCatalog, String strSchema, String strTable, String strAlias) {
        boolean bPrecision = c.getPrecision() != Types.DECIMAL || c.getMaxLength() > 0;

        // A column named _cdatasync_deleted, matched without case, is forced to Types.BOOLEAN with
        // 16 in the scale slot; every other column keeps its own type and scale.
        return StringUtils.equalsIgnoreCase(c.getColumnName(), "_cdatasync_deleted") ? new ColumnInfo5(c.getOrdinal(), strCatalog, strSchema, strTable, strAlias, c.getColumnName(), c.getColumnName(), Types.BOOLEAN, 16, bPrecision ? c.getDisplayWidth() : OverrideColumnResultSet.defaultPrecision, bPrecision ? c.getMaxLength() : OverrideColumnResultSet.defaultPrecision, bPrecision ? c.getColumnType() : OverrideColumnResultSet.defaultScale, false, false, false, true, false, false, false, c.getFormat(), c.getHint(), NameValueLists.namesOf(c)) : new ColumnInfo5(c.getOrdinal(), strCatalog, strSchema, strTable, strAlias, c.getColumnName(), c.getColumnName(), c.getPrecision(), c.getScale(), bPrecision ? c.getDisplayWidth() : OverrideColumnResultSet.defaultPrecision, bPrecision ? c.getMaxLength() : OverrideColumnResultSet.defaultPrecision, bPrecision ? c.getColumnType() : OverrideColumnResultSet.defaultScale, false, false, false, true, false, false, false, c.getFormat(), c.getHint(), NameValueLists.namesOf(c));
    }
}
