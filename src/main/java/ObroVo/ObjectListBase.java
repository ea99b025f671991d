package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the strongly typed lists: holds the items, and each subclass reads them back as its own type.
 */
abstract class ObjectListBase
{
    protected final List<Object> items = new ArrayList<Object>();

    public void add(Object item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }
}
