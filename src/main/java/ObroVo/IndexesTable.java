/*
 * Exposes index metadata as a virtual table named sys_indexes with ten fixed columns, filled on
 * demand from the connection. getRows takes the catalog, schema and table filters out of the
 * WHERE expression and asks the core connection for matching index entries. It turns each entry
 * into one row whose positions match the column array built by initColumns.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class IndexesTable extends AbstractMetadataTable {

    public IndexesTable() throws Exception {
        super("sys_indexes");
    }

    @Override
    public void initColumns() throws Exception {

        // With no custom columns the array holds exactly the ten built-in columns at indexes 0 to
        // 9; super.initColumns runs only after all of them are set.
        this.firstColumnIndex = 10;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex + this.customColumns.length];

        this.columns[0] = this.createVarcharColumn(0, "CatalogName", 255);
        this.columns[1] = this.createVarcharColumn(1, "SchemaName", 255);
        this.columns[2] = this.createVarcharColumn(2, "TableName", 512);
        this.columns[3] = this.createVarcharColumn(3, "IndexName", 255);
        this.columns[4] = this.createVarcharColumn(4, "ColumnName", 255);
        this.columns[5] = this.createColumn(5, "IsUnique");
        this.columns[6] = this.createColumn(6, "IsPrimary");
        this.columns[7] = this.createSmallIntColumn(7, "Type");
        this.columns[8] = this.createVarcharColumn(8, "SortOrder", 255);
        this.columns[9] = this.createSmallIntColumn(9, "Ordinal_Position");
        super.initColumns();

    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection aConnection,
            QueryExpressionNode aWhere, EmptyList aHints)
            throws Exception {

        CoreConnection coreConnection = (CoreConnection)((SqlMetadataDriver)aConnection).getConnection();
        String catalogName = this.resolveValue(aWhere, "CatalogName", aHints);
        String schemaName = this.resolveValue(aWhere, "SchemaName", aHints);
        String tableName = this.resolveValue(aWhere, "TableName", aHints);
        IndexQueryOptions options = new IndexQueryOptions();
        options.unique = false;
        options.quick = false;
        options.ensure = true;
        options.approximate = true;
        IndexInfo[] indexInfos = null;
        try {
            // A failure is rethrown only when handleMetadataException returns true; otherwise
            // indexInfos stays null and the query yields an empty list instead of an error.
            indexInfos = coreConnection.getIndexInfo(catalogName, schemaName, tableName, options);
        } catch (Exception e) {
            if (handleMetadataException(aConnection, e)) {
                throw e;
            }
        }

        if (indexInfos == null) {
            return new ArrayList<ConnectionProperties2>();
        }

        List retval = new ArrayList();
        for (int i = 0; i < indexInfos.length; i++) {

            IndexInfo currentIndex = indexInfos[i];
            // setSize fills the vector with nulls up to the column count; a new Vector has size
            // zero, so without it set would throw for every index.
            Vector row = new Vector(this.columns.length);
            row.setSize(this.columns.length);

            row.set(0, currentIndex.getCatalogName());
            row.set(1, currentIndex.getSchemaName());
            row.set(2, currentIndex.getTableName());
            row.set(3, currentIndex.getIndexName());
            row.set(4, currentIndex.getColumnName());
            // Booleans and numbers are stored as strings, for example a unique index gives "true"
            // and ordinal position 2 gives "2".
            row.set(5, currentIndex.isUnique() + "");
            row.set(6, currentIndex.isPrimary() + "");
            row.set(7, currentIndex.getType() + "");
            row.set(8, currentIndex.getSortOrder());
            row.set(9, currentIndex.getOrdinalPosition() + "");
            FetchRequest request = new FetchRequest(false, this.columnIndexByName, row, null);
            FetchQuery query = new FetchQuery("", request);
            ExecuteResult iDataResult = new ExecuteResult(query, true);
            retval.add(iDataResult);

        }
        return retval;
    }

}
