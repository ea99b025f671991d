package ObroVo;

import java.util.List;

/**
 * Holds the parts of a query (conditions, order items, joins) that a source leaves to the driver.
 */
public interface CriteriaContainer {
    List<Object> getItems();
}
