package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of result events: its flags by position and the records reported for it.
 */
public class RowData {
    private boolean[] flags = new boolean[0];
    private final List<CellData> cells = new ArrayList<CellData>();

    /**
     * Sets the flags from the position on, growing the row's flags as needed.
     */
    public void setFlags(int start, boolean[] values) {
        if (values == null) {
            return;
        }
        if (flags.length < start + values.length) {
            boolean[] grown = new boolean[start + values.length];
            System.arraycopy(flags, 0, grown, 0, flags.length);
            flags = grown;
        }
        System.arraycopy(values, 0, flags, start, values.length);
    }

    public boolean[] getFlags() {
        return flags;
    }

    public void addCell(CellData cell) {
        cells.add(cell);
    }

    public List<CellData> getCells() {
        return cells;
    }
}
