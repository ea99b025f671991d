package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * How the reading of a table is sliced: vertically, in groups of columns, when there is more than
 * one group.
 */
public class SlicingInfo {
    private final List<String[]> columnGroups;

    public SlicingInfo(List<String[]> columnGroups) {
        this.columnGroups = columnGroups == null ? new ArrayList<String[]>() : columnGroups;
    }

    public boolean isVertical() {
        return columnGroups.size() > 1;
    }

    public List<String[]> getColumnGroups() {
        return columnGroups;
    }
}
