package ObroVo;

import java.util.Collection;

/**
 * Finds the first row of a group by the group's key.
 */
public interface GroupIndex {
    /**
     * The first row of the group with the key, or null.
     */
    Row find(GroupKey key);

    void add(GroupKey key, GroupRow row);

    Collection<GroupRow> values();

    void clear();
}
