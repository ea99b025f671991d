/*
 * A bag of named string values, as the CRM operations pass their inputs, outputs and result rows
 * around. Names are matched as given first and then without regard to case. A bag is also a row:
 * each name has a position, and setColumnIndexes/setValues replace the names and the values at
 * once. An indexed value "name" at index i is kept as "name#" followed by i + 1, the plain name
 * standing for index 0 where "name#1" is not set; setting "name#" adds the value after the last index of that name.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ConnectionProperties2 {
    private HashMap<String, Integer> columnIndexes = new HashMap<String, Integer>();
    private Vector values = new Vector();
    private boolean hasData;
    private boolean resultRow;
    private boolean schema;
    private boolean generated;
    private boolean changed;

    public ConnectionProperties2() {
    }

    private int indexOf(String name) {
        if (name == null) {
            return -1;
        }
        Integer position = this.columnIndexes.get(name);
        if (position == null) {
            position = this.columnIndexes.get(name.toLowerCase());
        }
        if (position == null) {
            for (Map.Entry<String, Integer> entry : this.columnIndexes.entrySet()) {
                if (name.equalsIgnoreCase(entry.getKey())) {
                    return entry.getValue().intValue();
                }
            }
            return -1;
        }
        return position.intValue();
    }

    private static String indexedName(String name, int index) {
        return name + "#" + (index + 1);
    }

    /** The name of the value at index of a series: the plain name is its first value when "name#1" is not set. */
    private String seriesName(String name, int index) {
        String indexed = indexedName(name, index);
        return index == 0 && indexOf(indexed) < 0 && indexOf(name) >= 0 ? name : indexed;
    }

    /** The value of the name, or null when the bag has no such name. */
    public String getProperty(String name) {
        int position = indexOf(name);
        if (position < 0 || position >= this.values.size()) {
            return null;
        }
        Object value = this.values.get(position);
        return value == null ? null : value.toString();
    }

    /** The value at index (from 0) of an indexed name. */
    public String getProperty(String name, int index) {
        return getProperty(seriesName(name, index));
    }

    /** How many values the indexed name has. */
    public int getCount(String name) {
        int count = 0;
        while (indexOf(seriesName(name, count)) >= 0) {
            count++;
        }
        return count;
    }

    /** The value at a position of the row. */
    public String getValue(int position) {
        if (position < 0 || position >= this.values.size()) {
            return null;
        }
        Object value = this.values.get(position);
        return value == null ? null : value.toString();
    }

    public void set(String name, String value) {
        if (name != null && name.length() > 1 && name.endsWith("#")) {
            String base = name.substring(0, name.length() - 1);
            set(base, value, getCount(base));
            return;
        }
        int position = indexOf(name);
        if (position < 0) {
            position = this.values.size();
            this.columnIndexes.put(name, position);
            this.values.setSize(position + 1);
        }
        this.values.set(position, value);
    }

    /** Sets the value at index (from 0) of an indexed name. */
    public void set(String name, String value, int index) {
        set(seriesName(name, index), value);
    }

    /** The same as getProperty, set and set with an index, under the names that the update operation uses. */
    public String getSetting(String name) {
        return getProperty(name);
    }

    public void setSetting(String name, String value) {
        set(name, value);
    }

    public void setIndexedSetting(String name, String value, int index) {
        set(name, value, index);
    }

    public void putAll(ConnectionProperties2 other) {
        if (other == null) {
            return;
        }
        for (String name : other.getNames()) {
            set(name, other.getProperty(name));
        }
    }

    /** The names in the order of their positions; a position named twice gives its first name. */
    public String[] getNames() {
        String[] names = new String[this.values.size()];
        for (Map.Entry<String, Integer> entry : this.columnIndexes.entrySet()) {
            int position = entry.getValue().intValue();
            if (position >= 0 && position < names.length && names[position] == null) {
                names[position] = entry.getKey();
            }
        }
        List<String> result = new ArrayList<String>();
        for (String name : names) {
            if (name != null) {
                result.add(name);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /** Replaces the names of the row: each name maps to its position in the values. */
    public void setColumnIndexes(HashMap map) {
        HashMap<String, Integer> indexes = new HashMap<String, Integer>();
        if (map != null) {
            for (Object key : map.keySet()) {
                Object position = map.get(key);
                if (key != null && position instanceof Integer) {
                    indexes.put(key.toString(), (Integer) position);
                }
            }
        }
        this.columnIndexes = indexes;
    }

    /** Takes the names, positions and values of another bag, so that every name of it is kept. */
    public void copyFrom(ConnectionProperties2 other) {
        this.columnIndexes = new HashMap<String, Integer>(other.columnIndexes);
        this.values = new Vector(other.values);
    }

    /** The positions of the names and the values of the row, as the bag keeps them (not copies). */
    HashMap<String, Integer> getColumnIndexes() {
        return this.columnIndexes;
    }

    Vector getValues() {
        return this.values;
    }

    /** Replaces the values of the row. */
    public void setValues(Vector values) {
        this.values = values == null ? new Vector() : values;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setResultRow(boolean resultRow) {
        this.resultRow = resultRow;
    }

    public void setSchema(boolean schema) {
        this.schema = schema;
    }

    public void setGenerated(boolean generated) {
        this.generated = generated;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
