/*
 * Keeps items in insertion order with at most one per key, where keys are compared ignoring case
 * through a case-insensitive TreeMap used as a set.
 */
package ObroVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CaseInsensitiveUniqueList<T> {
  private static final Object PRESENT = new Object();
  
  private Map<String, Object> seenKeys = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  
  private List<T> items = new ArrayList<>();
  
  /**
   * The first item for a key wins; adding "ID" after "id" is ignored.
   */
  public void addIfAbsent(String key, T item) {
    if (!this.seenKeys.containsKey(key)) {
      this.seenKeys.put(key, PRESENT);
      this.items.add(item);
    } 
  }
  
  public List<T> getItems() {
    return this.items;
  }
}
