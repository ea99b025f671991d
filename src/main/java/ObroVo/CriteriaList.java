package ObroVo;

import java.util.ArrayList;
import java.util.List;

/**
 * A criteria container that keeps the parts in the order they were added.
 */
public class CriteriaList implements CriteriaContainer {
    private final List<Object> items = new ArrayList<Object>();

    @Override
    public List<Object> getItems() {
        return items;
    }
}
