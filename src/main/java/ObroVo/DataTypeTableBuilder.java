/*
 * Turns column descriptors and raw row vectors into an in-memory RowTable. DEFAULT_TYPES offers a
 * ready ten-column layout for a data-type listing.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DataTypeTableBuilder {
	public static final CustomColumn[] DEFAULT_TYPES = {
			new CustomColumn("TypeName", 255, 12),
			new CustomColumn("ProviderDbType", 255, 4),
			new CustomColumn("ColumnSize", 255, 4),
			new CustomColumn("CreateFormat", 255, 12),
			new CustomColumn("CreateParameters", 255, 12),
			new CustomColumn("DataType", 255, 12),
			new CustomColumn("IsFixedLength", 255, 16),
			new CustomColumn("IsFixedPrecisionScale", 255, 16),
			new CustomColumn("MaximumScale", 255, 4),
			new CustomColumn("MinimumScale", 255, 4)
	};

	// builds a table with the given columns and rows
	public static ColumnAlterSpec buildDataTypeTable(CustomColumn[] columns, Vector rows) {
		ColumnInfo5[] newColumns = new ColumnInfo5[columns.length];
		for (int i = 0; i < columns.length; i++) {
			// Each column gets an attribute list: the marker SystemDataType followed by the type
			// name BaseJdbcDriver derives from the column's sqlType.
			List al = new ArrayList();
			al.add("SystemDataType");
			al.add(BaseJdbcDriver.getTypeName(columns[i].sqlType));
			newColumns[i] = new ColumnInfo5(-1, "", "", "", "", columns[i].name,
					columns[i].name, columns[i].sqlType, 0, 2000, 0, 0, false,
					false, false, true, true, false, false, null, null, al);
		}

		RowTable result = new RowTable(newColumns);
		// Rows are added in order as object arrays. Each element must be a Vector, and cell counts
		// are not checked against the columns here.
		for (Object row0 : rows) {
			Vector row = (Vector) row0;
			result.addRow(row.toArray());
		}

		return result;
	}
}
