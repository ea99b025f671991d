package ObroVo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The values of one result row: the row's values by position, the map from column name to
 * position, and extra named values that have no column.
 */
class FetchRequest
{
    private final boolean caseSensitive;
    private final HashMap columnIndexes;
    private final Vector values;
    private final Hashtable attributes;

    /**
     * Column names are matched without regard to case unless caseSensitive is set (the map then
     * holds the names as given, otherwise in lower case).
     */
    public FetchRequest(boolean caseSensitive, HashMap columnIndexes, Vector values, Hashtable attributes)
    {
        this.caseSensitive = caseSensitive;
        this.columnIndexes = columnIndexes == null ? new HashMap() : columnIndexes;
        this.values = values == null ? new Vector() : values;
        this.attributes = attributes == null ? new Hashtable() : attributes;
    }

    public HashMap getColumnIndexes()
    {
        return this.columnIndexes;
    }

    public Vector getValues()
    {
        return this.values;
    }

    /**
     * The value of the named column, else the extra value of that name; null when neither exists.
     */
    public Object getValue(String name)
    {
        if (name == null)
        {
            return null;
        }
        String key = this.caseSensitive ? name : name.toLowerCase();
        Object index = this.columnIndexes.get(key);
        if (index instanceof Integer)
        {
            int i = (Integer) index;
            return i >= 0 && i < this.values.size() ? this.values.get(i) : null;
        }
        return this.attributes.get(key);
    }
}
