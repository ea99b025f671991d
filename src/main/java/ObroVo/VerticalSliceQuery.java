package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A query whose columns are read in slices: each group of columns is read by a query of its own and
 * the rows of the slices are put side by side.
 */
public class VerticalSliceQuery extends CompositeQuery {
    private final List<String[]> columnGroups;

    public VerticalSliceQuery(List<String[]> columnGroups) {
        this.columnGroups = columnGroups == null ? new ArrayList<String[]>() : columnGroups;
    }

    public List<String[]> getColumnGroups() {
        return columnGroups;
    }

    @Override
    public Object clone() {
        VerticalSliceQuery copy = new VerticalSliceQuery(columnGroups);
        copyParts(copy);
        return copy;
    }
}
