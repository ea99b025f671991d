/*
 * The sys_schema_files table: the schema files (.rsd for tables and views, .rsb for stored
 * procedures) in the directory that the Location connection property names.
 */
package ObroVo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

class SchemaFilesTable extends AbstractMetadataTable {

    public SchemaFilesTable() {
        super("sys_schema_files");
    }

    @Override
    public void initColumns() throws Exception {
        this.firstColumnIndex = 2;
        this.customColumns = new CustomColumn[0];
        this.columns = new ColumnMetadata[this.firstColumnIndex];
        this.columns[0] = createVarcharColumn(0, "FileName", 255);
        this.columns[1] = createVarcharColumn(1, "FilePath", 2000);
        super.initColumns();
    }

    @Override
    public List<ConnectionProperties2> getRows(MetadataConnection metaConnection, QueryExpressionNode query, EmptyList params) throws Exception {
        CoreConnection connection = (CoreConnection) ((SqlMetadataDriver) metaConnection).getConnection();
        List<ConnectionProperties2> rows = new ArrayList<ConnectionProperties2>();
        String location = connection.getSetting("Location");
        File[] files = StringUtils.isNullOrEmpty(location) ? null : new File(location).listFiles();
        if (files == null) {
            return rows;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".rsd") || name.endsWith(".rsb"))) {
                Vector row = newRow();
                row.set(0, file.getName());
                row.set(1, file.getAbsolutePath());
                rows.add(toResult(row));
            }
        }
        return rows;
    }
}
