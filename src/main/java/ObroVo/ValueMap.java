/*
 * Declares a small map contract of put, get, values, keySet and clear, in which get accepts any
 * Object as its key.
 */
package ObroVo;

import java.util.Collection;

interface ValueMap<K, V> {
  public abstract V put(K paramK, V paramV);

  public abstract V get(Object paramObject);

  public abstract Collection<V> values();

  public abstract Collection<K> keySet();

  public abstract void clear();
}
