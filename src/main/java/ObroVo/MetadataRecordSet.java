package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tables, views or saved queries that a metadata request returned, found by position or by
 * name (without regard to case). A name filter (setFilter with NAME_FILTER and a pattern in
 * which '*' stands for any text; an empty pattern keeps all) hides the others.
 */
public class MetadataRecordSet {
    public static final int NAME_FILTER = 1001;

    private final List<TableInfo> all = new ArrayList<TableInfo>();
    private List<TableInfo> visible = this.all;

    public MetadataRecordSet() {
    }

    public MetadataRecordSet(TableInfo[] tables) {
        if (tables != null) {
            for (TableInfo table : tables) {
                this.all.add(table);
            }
        }
    }

    public void setFilter(int kind, String pattern) throws ConnectorException2 {
        if (kind != NAME_FILTER) {
            throw new ConnectorException2("Metadata", "Unknown metadata filter " + kind + ".");
        }
        if (pattern == null || pattern.length() == 0) {
            this.visible = this.all;
            return;
        }
        List<TableInfo> kept = new ArrayList<TableInfo>();
        String regex = "(?i)" + java.util.regex.Pattern.quote(pattern).replace("*", "\\E.*\\Q");
        for (TableInfo table : this.all) {
            if (table.getName() != null && table.getName().matches(regex)) {
                kept.add(table);
            }
        }
        this.visible = kept;
    }

    public int count() {
        return this.visible.size();
    }

    public TableInfo get(int index) {
        return this.visible.get(index);
    }

    public boolean containsTable(String name) {
        return getTableInfo(name) != null;
    }

    /** The table of that name, or null. */
    public TableInfo getTableInfo(String name) {
        for (TableInfo table : this.visible) {
            if (table.getName() != null && table.getName().equalsIgnoreCase(name)) {
                return table;
            }
        }
        return null;
    }

    /** An attribute of the table of that name (of the only table of a one-table set), or null. */
    public String getString(String name, String attribute) {
        TableInfo table = getTableInfo(name);
        if (table == null && this.visible.size() == 1) {
            table = this.visible.get(0);
        }
        return table == null ? null : table.getAttribute(attribute);
    }
}
