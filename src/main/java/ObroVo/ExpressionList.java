package ObroVo;

import java.util.ArrayList;

/**
 * Ordered list of SQL model nodes (select items, arguments, tables, join and order items,
 * statement options). clone copies the list and shares the elements.
 */
public class ExpressionList<T> extends ArrayList<T> {

    public ExpressionList() {
        super();
    }

    public ExpressionList(int initialCapacity) {
        super(initialCapacity);
    }
}
