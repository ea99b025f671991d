package ObroVo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the metadata lists (index columns, qualified names): holds the items in order.
 * A subclass compares two items, names the key of an item and reads a named part of an item.
 */
public abstract class MetadataListComparator implements Comparator<Object>
{
  protected List<Object> items;

  /**
   * The items given are the starting content of the list.
   */
  protected MetadataListComparator(Object[] initial)
  {
    this.items = new ArrayList<Object>(initial.length);
    for (Object item : initial) {
      this.items.add(item);
    }
  }

  /**
   * Adds an item after the items that do not sort after it, so the list stays in order.
   */
  public void add(Object item)
  {
    int index = this.items.size();
    while (index > 0 && compare(this.items.get(index - 1), item) > 0) {
      index--;
    }
    this.items.add(index, item);
  }

  protected abstract String getKey(Object obj);

  /**
   * The part of an item that a column of the list shows; by default the item's key.
   */
  protected String getPart(Object obj, String columnName)
  {
    return getKey(obj);
  }

  /**
   * Compares two names without regard to case; a missing name sorts first.
   */
  protected int compareValues(String left, String right)
  {
    if (left == null) {
      return right == null ? 0 : -1;
    }
    if (right == null) {
      return 1;
    }
    return left.compareToIgnoreCase(right);
  }
}
