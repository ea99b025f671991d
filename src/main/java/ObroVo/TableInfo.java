/*
 * A table or view as the metadata calls return it: catalog, schema, name, table type ("TABLE",
 * "VIEW", ...), alias, description, read-only flag and the extra attributes as a flat name/value
 * list (name, value, name, value, ...). Attribute names are matched without regard to case.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;

public class TableInfo implements PropertyProvider {
    private final String catalogName;
    private final String schemaName;
    private final String name;
    private final String tableType;
    private final String alias;
    private final String description;
    private final boolean readOnly;
    private final List<String> attributes;

    public TableInfo(String catalogName, String schemaName, String name, String tableType, String alias,
            String description, boolean readOnly, List<String> attributes) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.name = name;
        this.tableType = tableType;
        this.alias = alias;
        this.description = description;
        this.readOnly = readOnly;
        this.attributes = attributes;
    }

    public String getCatalogName() {
        return this.catalogName;
    }

    public String getSchemaName() {
        return this.schemaName;
    }

    public String getName() {
        return this.name;
    }

    public String getTableType() {
        return this.tableType;
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    @Override
    public String getProperty(String name) {
        return getAttribute(name);
    }

    @Override
    public String[] getPropertyNames() {
        return getAttributes().toArray(new String[0]);
    }

    /** The value of the named attribute (named with or without its other: prefix), or null when the table has no such attribute. */
    public String getAttribute(String attributeName) {
        if (this.attributes == null || attributeName == null) {
            return null;
        }
        for (int i = 0; i + 1 < this.attributes.size(); i += 2) {
            if (attributeName.equalsIgnoreCase(this.attributes.get(i)) || ("other:" + attributeName).equalsIgnoreCase(this.attributes.get(i))) {
                return this.attributes.get(i + 1);
            }
        }
        return null;
    }

    /** The names of the table's attributes, in the order they were given. */
    public List<String> getAttributes() {
        List<String> names = new ArrayList<String>();
        if (this.attributes != null) {
            for (int i = 0; i < this.attributes.size(); i += 2) {
                names.add(this.attributes.get(i));
            }
        }
        return names;
    }
}
