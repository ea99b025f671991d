/*
 * Iterates the rows of a ColumnIndex: next moves a zero-based cursor through its row list,
 * getString reads the current row, and findColumn maps names to indexes through the name index. A
 * null ColumnIndex gives an empty iterator whose next returns false at once.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class RecordSetIterator extends RecordCursor {

    private List<ConnectionProperties2> elements;
    private HashMap nameIndex;
    private int cursor;
    private ConnectionProperties2 current;
    private int count;
    private String[] names;
    private String[] values;

    public RecordSetIterator(ColumnIndex columnIndex) {

        // The cursor starts before the first row, so the first next lands on index 0.
        cursor = -1;
        count = 0;

        if (columnIndex != null) {
            nameIndex = columnIndex.getIndexMap();
            elements = columnIndex.getRows();
            count = elements.size();

            ArrayList list = columnIndex.getNames();

            if (list != null && list.size() > 0) {
                values = (String[]) list.toArray(new String[list.size()]);
            }

            ColumnMetadata[] colMetadata = columnIndex.getColumns();
            int adjustedSize = colMetadata.length;
            names = new String[adjustedSize];

            for (int i = 0; i < adjustedSize; i++) {
                names[i] = colMetadata[i].getColumnName();
            }
        }
    }

    @Override
    public int findColumn(String key) {

        int index = -1;

        // Tries an exact match first, then retries in lower case: if "Name" is missing but "name"
        // is present, the latter is found. Returns -1 otherwise, or when there is no name index.
        if (nameIndex == null) {
            return -1;
        } else if (nameIndex.containsKey(key)) {
            index = (Integer) nameIndex.get(key);
        } else {

            key = key.toLowerCase();

            if (nameIndex.containsKey(key)) {
                index = (Integer) nameIndex.get(key);
            }
        }

        return index;
    }

    @Override
    public boolean next() {

        boolean isComplete = true;

        cursor++;

        if (cursor < count) {
            current = elements.get(cursor);
        } else {
            isComplete = false;
        }

        return isComplete;
    }

    @Override
    public String getString(int index) throws ConnectorException2 {

        String result = null;

        if (current != null) {

            String value = current.getValue(index);

            // The EmptyValue marker reads as null; null also comes back before the first next.
            result = (EmptyValue.VALUE.equals(value)) ? null
                    : value;
        }

        return result;
    }
}
