package ObroVo;

import java.util.List;

/**
 * Values bound to columns: each entry names a column (its target) and the value the column stands
 * for, as the columns of an INSERT or the columns of an outer row that a sub-query refers to.
 */
public interface InsertValues {
    List<InsertValue> getValues();
}
