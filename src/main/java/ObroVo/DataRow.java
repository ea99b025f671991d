package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of field values in column order: fields are put in order, read by position or by column
 * name (the first field of the name, ignoring case).
 */
public class DataRow {
    private final List<FieldValue> fields;

    public DataRow() {
        this(8);
    }

    public DataRow(int capacity) {
        this.fields = new ArrayList<FieldValue>(Math.max(capacity, 0));
    }

    public void putValue(FieldValue value) {
        fields.add(value);
    }

    public FieldValue valueAt(int index) {
        return fields.get(index);
    }

    public int size() {
        return fields.size();
    }

    public void clear() {
        fields.clear();
    }

    public String[] getColumnNames() {
        String[] names = new String[fields.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = fields.get(i).getColumnName();
        }
        return names;
    }

    /**
     * The text of the named field, or null.
     */
    public String getValue(String columnName) {
        for (FieldValue field : fields) {
            if (field.getColumnName() != null && field.getColumnName().equalsIgnoreCase(columnName)) {
                return field.getText();
            }
        }
        return null;
    }

    protected List<FieldValue> getFields() {
        return fields;
    }
}
