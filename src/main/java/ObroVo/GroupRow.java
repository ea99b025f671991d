package ObroVo;

/**
 * The first row of a group (a partition of a window), which holds the values of the whole group
 * and counts its rows.
 */
public class GroupRow extends Row {
    @Override
    protected Row newRow() {
        return new GroupRow();
    }
}
